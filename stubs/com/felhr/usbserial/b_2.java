/*
 * Stand-in for the USB-serial library's CP2102 (CP210x) device class (shrunk name b.c.b.b_2; written here in
 * the library's own package, since b.c.b is com.felhr.usbserial). Plain stand-in: see SerialDevice.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class b_2 extends SerialDevice {

    public b_2(UsbDevice device, UsbDeviceConnection connection, int iface) {
        super(device, connection, iface);
    }
}
