package cz.alvevo.cncdatatransfer;

//Anonymous class: holder of UsbService
class UsbServiceHolder implements b.c.b.h.g  {
	/**
	 * Only keeps the service reference; the class declares no methods of its own.
	 */
	final UsbService service;

	UsbServiceHolder(UsbService service) {
		this.service = service;
	}
}
