/*
 * Receives CTS line changes from the usb-serial library, logs each change and stores the new state
 * in the port's ctsActive field.
 */
package cz.alvevo.cncdatatransfer;

import com.felhr.usbserial.UsbSerialInterface;

class Ch340CtsListener implements UsbSerialInterface.UsbCTSCallback {
    final Ch340Port port;

    Ch340CtsListener(Ch340Port port) {
        this.port = port;
    }

    @Override
    public void onCTSChanged(boolean ctsState) {
        DebugLog.log(this, "onCTSChanged: " + ctsState, false);
        port.ctsActive = ctsState;
    }
}
