/*
 * Wraps a CP2102 USB serial adapter as the app's serial connection. The constructor finds the
 * first attached USB device whose vendor and product ids pass the CP210x check, opens it, builds
 * the driver, waits 1.5 s and drops RTS. startConnection raises RTS, opens the port and applies
 * the saved settings through setParams. readBytes, doWrite and the line setters then act on that
 * driver, and close shuts it and drops RTS again. When no supported device was found, serialDevice
 * stays null and most methods return false, -1 or an empty array without touching the port.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

public class Cp2102SerialPort extends UsbSerialConnection {
    /**
     * Built in the constructor with a reference to this port and handed to the driver in
     * setParams, so nothing is registered for CTS until setParams has run.
     */
    private com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback ctsListener;
    private UsbDeviceConnection connection;
    private com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback dsrListener;
    private com.felhr.usbserial.CP2102SerialDevice serialDevice;
    /**
     * readCts returns this field as is. Nothing in this class assigns it, so it stays false unless
     * other code in the package sets it.
     */
    boolean ctsActive;
    /**
     * Handled the same way as ctsActive, but read by readDsr.
     */
    boolean dsrActive;

    public Cp2102SerialPort(Context context) {
        super(context);
        this.ctsListener = new Cp2102CtsListener(this);
        this.dsrListener = new Cp2102DsrListener(this);

        if (findSupportedDevice()) {
            this.serialDevice = new com.felhr.usbserial.CP2102SerialDevice(this.device, this.connection, -1);
            DebugLog.log(this, "1", false);
            // If this re-check fails, serialDevice is set to null, so every port method below
            // reports no device even though device and connection are set.
            if (!isSupportedDevice(this.device.getVendorId(), this.device.getProductId())) {
                this.serialDevice = null;
                DebugLog.log(this, "2", false);
            }
            DebugLog.log(this, "3 isDeviceSupported: " + isSupportedDevice(this.device.getVendorId(), this.device.getProductId()), false);
            DebugLog.log(this, "4 " + getDeviceInfo(), false);
            // Waits 1.5 s before port.setRTS(false). An interrupt or other exception is only logged,
            // and construction continues.
            try {
                Thread.sleep(1500);
                DebugLog.log(this, "5", false);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log(this, "6", false);
            }
            com.felhr.usbserial.CP2102SerialDevice port = this.serialDevice;
            // serialDevice is null here when the re-check above failed, and then RTS is left
            // untouched.
            if (port != null) {
                port.setRTS(false);
                DebugLog.log(this, "setRTS(false)", false);
            }

            DebugLog.log(this, "7", false);
        }
    }

    /**
     * Scans UsbManager's device list and keeps the first device that passes isSupportedDevice,
     * opening a connection to it. Each unsupported entry seen before a match resets device and
     * connection to null, so a stored device has always passed the check. With an empty list the
     * fields keep their previous values. Returns true when a device is stored.
     */
    private boolean findSupportedDevice() {
        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        if (!usbDevices.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                UsbDevice usbDevice = entry.getValue();
                int deviceVID = usbDevice.getVendorId();
                int devicePID = usbDevice.getProductId();
                if (isSupportedDevice(deviceVID, devicePID)) {
                    this.device = usbDevice;
                    // openDevice can return null when the device cannot be opened, and that null
                    // is stored in connection as is.
                    this.connection = usbManager.openDevice(device);
                    break;
                } else {
                    this.connection = null;
                    this.device = null;
                }
            }
        }

        if (device == null) {
            DebugLog.log(this, "No CP2102 USB Serial found", false);
        }

        return device != null;
    }

    @Override
    protected boolean readCts() {
        return ctsActive;
    }

    @Override
    protected boolean readDsr() {
        return dsrActive;
    }

    @Override
    public byte[] readBytes() {
        // Reads once, with timeout 0, into a 32-byte buffer and returns a copy trimmed to the
        // count read. For example, 5 bytes read gives a 5-byte array. A count of zero or less, or
        // a missing driver, gives an empty array, never null.
        byte[] tmpBytes = new byte[32];
        if (this.serialDevice != null) {
            int byteAmount = this.serialDevice.syncRead(tmpBytes, 0);
            if (byteAmount > 0) {
                byte[] bytes = new byte[byteAmount];
                System.arraycopy(tmpBytes, 0, bytes, 0, byteAmount);
                // new String uses the platform default charset, and the text is used only for this
                // log entry.
                DebugLog.log(this, "getData Text: " + new String(bytes), false);

                return bytes;
            } else {

                return new byte[0];
            }
        } else {
            return new byte[0];
        }
    }

    @Override
    protected boolean isOpen() {
        if (this.serialDevice == null) {
            return false;
        } else {
            return this.serialDevice.isOpen();
        }
    }

    /**
     * Copies each serial setting from settings.serialSettings into the driver and into the
     * inherited field of the same name. An unknown value falls back to a default, and the field is
     * rewritten to match. For example, a data-bits setting of 9 puts 8 on the driver and stores 8
     * in dataBits, so the fields show what was applied. Finishes by registering the CTS and DSR
     * listeners. Returns false only when there is no driver.
     */
    @Override
    public boolean setParams() {
        if (this.serialDevice == null) {
            return false;
        } else {

            baudRate = this.settings.serialSettings.getBaudRateValue();
            serialDevice.setBaudRate(baudRate);

            dataBits = this.settings.serialSettings.getDataBits();
            switch (dataBits) {
                case 5:
                    serialDevice.setDataBits(5);
                    break;
                case 6:
                    serialDevice.setDataBits(6);
                    break;
                case 7:
                    serialDevice.setDataBits(7);
                    break;
                case 8:
                default:
                    serialDevice.setDataBits(8);
                    dataBits = 8;
            }

            parity = this.settings.serialSettings.getParity();
            switch (parity) {
                case ODD:
                    serialDevice.setParity(1);
                    break;
                case EVEN:
                    serialDevice.setParity(2);
                    break;
                case MARK:
                    serialDevice.setParity(3);
                    break;
                case SPACE:
                    serialDevice.setParity(4);
                    break;
                case NONE:
                default:
                    serialDevice.setParity(0);
                    parity = AppSettings.Parity.NONE;
            }

            stopBits = this.settings.serialSettings.getStopBits();
            switch (stopBits) {
                case 1:
                    serialDevice.setStopBits(1);
                    break;
                case 2:
                    serialDevice.setStopBits(2);
                    break;
                // A setting of 15 is sent to the driver as 3. Any value other than 1, 2 or 15
                // becomes 1 on both the driver and stopBits.
                case 15:
                    serialDevice.setStopBits(3);
                    break;
                default:
                    serialDevice.setStopBits(1);
                    stopBits = 1;
            }

            flowControl = this.settings.serialSettings.getFlowControl();
            switch (flowControl) {
                case SOFTWARE:
                    serialDevice.setFlowControl(3);
                    break;
                case HARDWARE:
                    serialDevice.setFlowControl(1);
                    break;
                case NONE:
                    serialDevice.setFlowControl(0);
                    break;
                default:
                    serialDevice.setFlowControl(0);
                    flowControl = AppSettings.FlowControl.NONE;
            }


            this.serialDevice.getCTS(this.ctsListener);
            this.serialDevice.getDSR(this.dsrListener);
            DebugLog.log(this, "setParams() END", false);

            return true;
        }
    }

    /**
     * RTS is raised before syncOpen, and setParams runs even when syncOpen fails. The return value
     * is only the open result, not whether the settings were applied.
     */
    @Override
    public boolean startConnection() {
        if (this.serialDevice != null) {
            this.serialDevice.setRTS(true);
            DebugLog.log(this, "open()", false);

            Boolean isOpen = this.serialDevice.syncOpen();
            setParams();
            return isOpen;

        } else {
            return false;
        }
    }

    /**
     * Returns true with or without a device. RTS is dropped only after the port is closed.
     */
    @Override
    public boolean close() {
        if (this.serialDevice != null) {
            this.serialDevice.syncClose();
            this.serialDevice.setRTS(false);
            DebugLog.log(this, "close()", false);
        }

        return true;
    }

    @Override
    public String getSettingsWarning() {
        return null;
    }

    /**
     * Writes synchronously with the inherited timeout and returns the driver's count. -1 means
     * there is no driver.
     */
    @Override
    public int doWrite(byte[] data) {
        if (serialDevice != null) {
            return serialDevice.syncWrite(data, timeout);
        }
        return -1;
    }

    @Override
    protected void applyRts(Boolean rts) {
        serialDevice.setRTS(rts);
    }

    @Override
    protected void applyDtr(Boolean dtr) {
        if(serialDevice != null) {
            serialDevice.setDTR(dtr);
        }
    }

    @Override
    protected String getDriverName() {
        return "CP2102";
    }

    /**
     * Passes any vendor and product id pair listed in the library's CP210x id table.
     */
    private boolean isSupportedDevice(int vendorId, int productId) {
        return com.felhr.deviceids.CP210xIds.isDeviceSupported(vendorId, productId);

    }
}
