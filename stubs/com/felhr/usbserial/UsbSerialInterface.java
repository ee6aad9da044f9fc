/*
 * Stand-in for the USB-serial library's callback holder (not served to this build). It holds
 * only the three callback types the app implements; UsbSerialDevice and its device classes in
 * this package accept the CTS and DSR ones.
 */
package com.felhr.usbserial;

public interface UsbSerialInterface {

    /** CTS line change callback. */
    interface UsbCTSCallback {
        void onCTSChanged(boolean state);
    }

    /** DSR line change callback. */
    interface UsbDSRCallback {
        void onDSRChanged(boolean dsr);
    }

    /** Received-data callback slot; the app's implementation declares no methods. */
    interface UsbReadCallback {
    }
}
