/*
 * Stand-in for the USB-serial library's callback holder (not served to this build). The app
 * names it both com.felhr.usbserial.UsbSerialInterface and, shrunk, b.c.b.h; this one interface
 * stands for both. It holds only the three callback types the app implements; the device
 * classes a_2 / b_2 / c_2 in this package accept the CTS and DSR ones.
 */
package com.felhr.usbserial;

public interface UsbSerialInterface {

    /** CTS line change callback (shrunk name b.c.b.h.b_2, method a(boolean)). */
    interface UsbCTSCallback {
        void onCTSChanged(boolean state);
    }

    /** DSR line change callback (shrunk name b.c.b.h.c_2). */
    interface c_2 {
        void a(boolean dsr);
    }

    /** Received-data callback slot (shrunk name b.c.b.h.g); the app's holder declares no methods. */
    interface g {
    }
}
