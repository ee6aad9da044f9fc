/*
 * The new DSR state is not put into the message, so the handler only learns that a change
 * happened, and nothing is sent while the handler is null.
 */
package cz.alvevo.cncdatatransfer;

// UsbService's DSR callback: sends message 2 to the service handler.
class UsbServiceDsrListener implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {
    final UsbService service;

    UsbServiceDsrListener(UsbService service) {
            this.service = service;
    }

    @Override
    public void onDSRChanged(boolean state) {
            if (service.handler != null)
                    service.handler.obtainMessage(2).sendToTarget();
    }
}
