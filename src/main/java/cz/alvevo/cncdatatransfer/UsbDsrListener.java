package cz.alvevo.cncdatatransfer;

class UsbDsrListener implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {
    final Ch340Port port;

    UsbDsrListener(Ch340Port port) {
        this.port = port;
    }

    /**
     * Stores the status in dsrActive, which doReadyCheck returns.
     */
    @Override
    public void onDSRChanged(boolean status) {
        DebugLog.log(this, "onDSRChanged: " + status, false);
        port.dsrActive = status;
    }
}
