/*
 * Keeps a Cp2102SerialPort's ctsActive flag in step with the CTS line state that the USB serial
 * driver reports, and logs each change it receives.
 */
package cz.alvevo.cncdatatransfer;

class Cp2102CtsListener implements com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback {
    final Cp2102SerialPort controller;

    Cp2102CtsListener(Cp2102SerialPort controller) {
        this.controller = controller;
    }

    /**
     * Stores each reported status in the controller's ctsActive.
     */
    @Override
    public void onCTSChanged(boolean status) {
        DebugLog.log(this, "onCTSChanged: " + status, false);
        controller.ctsActive = status;
    }
}
