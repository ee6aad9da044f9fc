/*
 * Stand-in for the USB-serial library's FTDI device class (shrunk name b.c.b.c_2; written here in
 * the library's own package, since b.c.b is com.felhr.usbserial). Plain stand-in: see SerialDevice.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class c_2 extends SerialDevice {

    public c_2(UsbDevice device, UsbDeviceConnection connection, int iface) {
        super(device, connection, iface);
    }
}
