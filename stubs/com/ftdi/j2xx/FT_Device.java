/*
 * Stand-in for the FTDI D2xx driver's open device (not served to this build). Plain stand-in that lets FtdiBinaryDriver run without the chip: settings and control
 * lines are only stored, the modem status and the waiting byte count are 0, reads return
 * nothing and writes report their length. Only the members FtdiBinaryDriver calls; none throws
 * a checked exception.
 */
package com.ftdi.j2xx;

import android.hardware.usb.UsbDevice;

public class FT_Device {

    private final UsbDevice device;
    private int baudRate;
    private byte dataBits;
    private byte stopBits;
    private byte parity;
    private short flowControl;
    private byte flowChar1;
    private byte flowChar2;
    private boolean dtr;
    private boolean rts;

    FT_Device(UsbDevice device) {
        this.device = device;
    }

    /** Modem status bits (0x10 CTS, 0x20 DSR); 0 here, no line is active. */
    public int getModemStatus() {
        return 0;
    }

    /** Number of received bytes waiting; 0 here. */
    public int getQueueStatus() {
        return 0;
    }

    /** Reads n bytes into buf; returns the count read, 0 here. */
    public int read(byte[] buf, int n) {
        return 0;
    }

    /** Writes data; returns the count written, here the whole array. */
    public int write(byte[] data) {
        return data.length;
    }

    /** Sets the baud rate. */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /** Sets data bits (7/8), stop bits (0 = 1, 2 = 2) and parity (0-4). */
    public void setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    /** Sets flow control (0 none, 0x100 RTS/CTS, 0x400 XON/XOFF) and its two characters. */
    public void setFlowControl(short flowControl, byte char1, byte char2) {
        this.flowControl = flowControl;
        this.flowChar1 = char1;
        this.flowChar2 = char2;
    }

    /** Sets the bit mode; called as setBitMode((byte) 0, (byte) 0) before the settings are applied; a no-op here. */
    public void setBitMode(byte mask, byte bitMode) {
    }

    /** Purges the buffers; called as purge((byte) 3) when the connection starts; a no-op here. */
    public void purge(byte flags) {
    }

    /** DTR on. */
    public void setDtr() {
        dtr = true;
    }

    /** DTR off (the app also uses it on close). */
    public void clrDtr() {
        dtr = false;
    }

    /** RTS on. */
    public void setRts() {
        rts = true;
    }

    /** RTS off. */
    public void clrRts() {
        rts = false;
    }
}
