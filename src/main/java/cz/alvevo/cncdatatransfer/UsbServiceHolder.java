package cz.alvevo.cncdatatransfer;

//Anonymous class: holder of UsbService
class UsbServiceHolder implements com.felhr.usbserial.UsbSerialInterface.UsbReadCallback  {
	/**
	 * Only keeps the service reference; the class declares no methods of its own.
	 */
	final UsbService service;

	UsbServiceHolder(UsbService service) {
		this.service = service;
	}
}
