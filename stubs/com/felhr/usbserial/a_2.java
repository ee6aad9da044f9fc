/*
 * Stand-in for the USB-serial library's CH340 device class (shrunk name b.c.b.a_2; written here in
 * the library's own package, since b.c.b is com.felhr.usbserial). Plain stand-in: see SerialDevice.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class a_2 extends SerialDevice {

    public a_2(UsbDevice device, UsbDeviceConnection connection, int iface) {
        super(device, connection, iface);
    }
}
