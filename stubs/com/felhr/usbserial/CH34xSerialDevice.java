/*
 * Stand-in for the USB-serial library's CH340 device class. Plain stand-in: see UsbSerialDevice.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class CH34xSerialDevice extends UsbSerialDevice {

    public CH34xSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
        super(device, connection, iface);
    }
}
