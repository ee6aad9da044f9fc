/*
 * Receives DSR changes from the USB serial driver, logs each one and stores it on the FtdiUsbPort
 * given at construction.
 */
package cz.alvevo.cncdatatransfer;

class FtdiDsrListener implements com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback {

    final FtdiUsbPort port;

    FtdiDsrListener(FtdiUsbPort port) {
        this.port = port;
    }

    @Override
    public void onDSRChanged(boolean dsr) {
        DebugLog.log(this, "onDSRChanged: " + dsr, false);

        // This flag is the value FtdiUsbPort.readDsr returns.
        port.dsr = dsr;
    }

}
