package cz.alvevo.cncdatatransfer;

// UsbService's received-data callback; it holds only the service.
class UsbServiceReadCallback implements com.felhr.usbserial.UsbSerialInterface.UsbReadCallback  {
	/**
	 * Only keeps the service reference; the class declares no methods of its own.
	 */
	final UsbService service;

	UsbServiceReadCallback(UsbService service) {
		this.service = service;
	}
}
