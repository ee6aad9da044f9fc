package cz.alvevo.cncdatatransfer;

//Anonymous class: sends message 1 to the service handler
class UsbReadyNotifier implements b.c.b.h.b_2 {
    final UsbService service;

    UsbReadyNotifier(UsbService service) {
            this.service = service;
    }

    @Override
    public void a(boolean state) {
            // With no handler the callback is dropped; state is ignored and only message 1 is
            // sent.
            if (service.handler != null)
                    service.handler.obtainMessage(1).sendToTarget();
    }
}
