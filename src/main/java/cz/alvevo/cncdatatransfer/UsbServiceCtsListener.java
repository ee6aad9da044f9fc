/*
 * The new CTS state is not put into the message, so the handler only learns that a change
 * happened, and nothing is sent while the handler is null.
 */
package cz.alvevo.cncdatatransfer;

// UsbService's CTS callback: sends message 1 to the service handler.
class UsbServiceCtsListener implements com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback {
    final UsbService service;

    UsbServiceCtsListener(UsbService service) {
            this.service = service;
    }

    @Override
    public void onCTSChanged(boolean state) {
            if (service.handler != null)
                    service.handler.obtainMessage(1).sendToTarget();
    }
}
