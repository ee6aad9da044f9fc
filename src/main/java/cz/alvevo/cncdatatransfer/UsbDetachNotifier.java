package cz.alvevo.cncdatatransfer;

//Anonymous class: sends message 2 to the service handler
class UsbDetachNotifier implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {
    final UsbService service;

    UsbDetachNotifier(UsbService service) {
            this.service = service;
    }

    @Override
    public void onDSRChanged(boolean state) {
            // With no handler the callback is dropped; state is ignored and message 2 is always
            // sent.
            if (service.handler != null)
                    service.handler.obtainMessage(2).sendToTarget();
    }
}
