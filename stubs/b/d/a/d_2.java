/*
 * Stand-in for the FTDI D2xx driver's device manager (shrunk name b.d.a.d_2; not served to this
 * build). Plain stand-in: a device is supported when its vendor id is FTDI's (0x0403), and
 * opening a device always succeeds with a b.d.a.f_2 that reads nothing and writes everything.
 * Only the members FtdiBinaryDriver and UsbService call.
 */
package b.d.a;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class d_2 {

    private static final int FTDI_VENDOR_ID = 0x0403;

    private d_2() {
    }

    /** Returns the driver manager; declares a_2 (the "driver unavailable" error), never thrown here. */
    public static d_2 b(Context context) throws a_2 {
        return new d_2();
    }

    /** Counts the attached FTDI devices (the app ignores the result). */
    public int a(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return 0;
        }
        int count = 0;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (b(device)) {
                count++;
            }
        }
        return count;
    }

    /** Opens the device; always returns a new open-device object here. */
    public f_2 a(Context context, UsbDevice device) {
        return new f_2(device);
    }

    /** Tells whether the device is an FTDI device (vendor id 0x0403). */
    public boolean b(UsbDevice device) {
        return device != null && device.getVendorId() == FTDI_VENDOR_ID;
    }

    /** Checked error of the driver manager, caught by the callers of b(Context). */
    public static class a_2 extends Exception {
    }
}
