/*
 * Stand-in for the FTDI D2xx driver's device manager (not served to this build). Plain stand-in: a device is supported when its vendor id is FTDI's (0x0403), and
 * opening a device always succeeds with an FT_Device that reads nothing and writes everything.
 * Only the members FtdiBinaryDriver and UsbService call.
 */
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class D2xxManager {

    private static final int FTDI_VENDOR_ID = 0x0403;

    private D2xxManager() {
    }

    /** Returns the driver manager; declares D2xxException (the "driver unavailable" error), never thrown here. */
    public static D2xxManager getInstance(Context context) throws D2xxException {
        return new D2xxManager();
    }

    /** Counts the attached FTDI devices (the app ignores the result). */
    public int createDeviceInfoList(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return 0;
        }
        int count = 0;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (isFtDevice(device)) {
                count++;
            }
        }
        return count;
    }

    /** Opens the device; always returns a new open-device object here. */
    public FT_Device openByUsbDevice(Context context, UsbDevice device) {
        return new FT_Device(device);
    }

    /** Tells whether the device is an FTDI device (vendor id 0x0403). */
    public boolean isFtDevice(UsbDevice device) {
        return device != null && device.getVendorId() == FTDI_VENDOR_ID;
    }

    /** Checked error of the driver manager, caught by the callers of getInstance(Context). */
    public static class D2xxException extends Exception {
    }
}
