/*
 * Receives DSR line changes from the USB serial driver and records each new state on the Ch340Port
 * it was built with.
 */
package cz.alvevo.cncdatatransfer;

class Ch340DsrListener implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {
    final Ch340Port port;

    Ch340DsrListener(Ch340Port port) {
        this.port = port;
    }

    /**
     * Stores the status in dsrActive, which readDsr returns.
     */
    @Override
    public void onDSRChanged(boolean status) {
        DebugLog.log(this, "onDSRChanged: " + status, false);
        port.dsrActive = status;
    }
}
