/*
 * Stand-in for the USB-serial library's device base class, which CH34xSerialDevice,
 * CP2102SerialDevice and FTDISerialDevice extend. Plain
 * stand-in that lets the app run without a chip: open succeeds, line settings and callbacks are
 * only stored, writes report their length, reads return nothing. Only the members the app calls.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

abstract class UsbSerialDevice {

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final int iface;
    private boolean open;
    private int baudRate;
    private int dataBits;
    private int parity;
    private int stopBits;
    private int flowControl;
    private UsbSerialInterface.UsbCTSCallback ctsCallback;
    private UsbSerialInterface.UsbDSRCallback dsrCallback;
    private boolean rts;
    private boolean dtr;

    /** Wraps the device and its connection; iface -1 means the default interface. */
    UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
        this.device = device;
        this.connection = connection;
        this.iface = iface;
    }

    /** Opens the port; always succeeds here. */
    public boolean syncOpen() {
        open = true;
        return true;
    }

    /** Closes the port. */
    public void syncClose() {
        open = false;
    }

    /** Tells whether the port is open. */
    public boolean isOpen() {
        return open;
    }

    /** Sets the baud rate. */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /** Sets the data bits (5-8). */
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    /** Sets the parity (0 none, 1 odd, 2 even, 3 mark, 4 space). */
    public void setParity(int parity) {
        this.parity = parity;
    }

    /** Sets the stop bits (1, 2, 3 = 1.5). */
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    /** Sets the flow control (0 none, 1 RTS/CTS, 3 XON/XOFF). */
    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    /** Registers the CTS change callback (never fired here: there are no line changes). */
    public void getCTS(UsbSerialInterface.UsbCTSCallback callback) {
        this.ctsCallback = callback;
    }

    /** Registers the DSR change callback (never fired here: there are no line changes). */
    public void getDSR(UsbSerialInterface.UsbDSRCallback callback) {
        this.dsrCallback = callback;
    }

    /** Reads into buf; returns the byte count, always 0 here (nothing arrives). */
    public int syncRead(byte[] buf, int timeout) {
        return 0;
    }

    /** Writes data; returns the count written, here the whole array. */
    public int syncWrite(byte[] data, int timeout) {
        return data.length;
    }

    /** Sets the RTS line. */
    public void setRTS(boolean state) {
        this.rts = state;
    }

    /** Sets the DTR line. */
    public void setDTR(boolean state) {
        this.dtr = state;
    }
}
