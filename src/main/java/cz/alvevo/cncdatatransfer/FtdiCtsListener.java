/*
 * Receives CTS changes from the USB serial driver, logs each one and stores it on the FtdiUsbPort
 * given at construction.
 */
package cz.alvevo.cncdatatransfer;

class FtdiCtsListener implements com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback {

    final FtdiUsbPort port;

    FtdiCtsListener(FtdiUsbPort port) {
        this.port = port;
    }

    @Override
    public void onCTSChanged(boolean cts) {
        DebugLog.log(this, "onCTSChanged: " + cts, false);

        // This flag is the value FtdiUsbPort.readCts returns.
        port.cts = cts;
    }
}
