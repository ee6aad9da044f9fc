/*
 * Serial port over a USB FTDI adapter, built on the felhr usbserial FTDISerialDevice. The
 * constructor scans attached USB devices for the first one in the FTDI id table, opens it, wraps
 * it, waits 1.5 seconds and lowers DTR. startConnection raises DTR, opens the device synchronously
 * and then calls setParams, which pushes the saved serial settings to the driver and registers the
 * CTS and DSR callbacks. When no device was found, serial stays null; most I/O and line-control
 * methods then do nothing or return an empty or failure value.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

public class FtdiUsbPort extends UsbSerialConnection {

    /**
     * Both start false and report no line state until a callback has fired after setParams.
     */
    boolean cts;
    boolean dsr;

    /**
     * Both listeners are registered in setParams. They keep cts and dsr up to date for readCts
     * and readDsr.
     */
    private com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback ctsListener = new FtdiCtsListener(this);

    private com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback dsrListener = new FtdiDsrListener(this);

    private com.felhr.usbserial.FTDISerialDevice serial;
    private UsbDeviceConnection connection;

    public FtdiUsbPort(Context context) {
        super(context);

        if (openFirstSupportedDevice()) {
            // device and connection are the values left by openFirstSupportedDevice; the -1 is
            // passed straight to the driver constructor.
            serial = new com.felhr.usbserial.FTDISerialDevice(device, connection, -1);

            DebugLog.log(this, "1", false);

            if (!isSupportedDevice(device.getVendorId(), device.getProductId())) {
                serial = null;

                DebugLog.log(this, "2", false);
            }

            DebugLog.log(this, "3 isDeviceSupported: " + isSupportedDevice(device.getVendorId(), device.getProductId()), false);

            DebugLog.log(this, "4 " + getDeviceInfo(), false);

            try {
                // Pauses 1.5 seconds before lowering DTR; an exception here is only logged, and
                // setup continues.
                Thread.sleep(1500);

                DebugLog.log(this, "5", false);


            } catch (final Exception e) {
                e.printStackTrace();
                DebugLog.log(this, "6", false);
            }

            // DTR is only lowered when a driver object exists.
            if (serial != null) {
                serial.setDTR(false);

                DebugLog.log(this, "setRTS(false)", false);
            }

            DebugLog.log(this, "7", false);
        }
    }

    /**
     * Walks the device map and stops at the first entry whose vendor and product ids are in the
     * FTDI table, leaving device and connection pointing at it. Each rejected entry resets both to
     * null, so a full scan without a match ends with device null. "First" follows HashMap
     * iteration order, not plug order. Returns whether a device was picked.
     */
    private boolean openFirstSupportedDevice() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

        if (!deviceList.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                device = entry.getValue();
                if (isSupportedDevice(device.getVendorId(), device.getProductId())) {
                    connection = manager.openDevice(device);
                    break;
                } else {
                    connection = null;
                    device = null;
                }
            }
        }

        if (device == null) {
            DebugLog.log(this, "No FTDI USB Serial found", false);
        }

        return (device != null);
    }

    @Override
    protected boolean readCts() {
        return cts;
    }

    @Override
    protected boolean readDsr() {
        return dsr;
    }

    /**
     * Reads through syncRead with timeout 0 into a 1024-byte scratch buffer, then copies only the
     * bytes reported into a right-sized array. For example, 37 bytes read yields a 37-element
     * array. Without a device it returns an empty array, which callers treat as no data.
     */
    @Override
    public byte[] readBytes() {
        byte[] buffer = new byte[1024];
        int numBytesRead;
        if (serial != null) {
            numBytesRead = serial.syncRead(buffer, 0);
            byte[] readData = new byte[numBytesRead];
            System.arraycopy(buffer, 0, readData, 0, numBytesRead);
            return readData;
        }
        return new byte[0];
    }

    @Override
    protected boolean isOpen() {
        if (this.serial == null) {
            return false;
        } else {
            return this.serial.isOpen();
        }
    }

    @Override
    public boolean startConnection() {
        if (serial != null) {
            serial.setDTR(true);
            DebugLog.log(this, "open()", false);
            // The open state comes from serial.syncOpen(). Parameters are applied afterwards by
            // setParams, and its result is ignored.
            Boolean opened = serial.syncOpen();
            setParams();
            return opened;
        }

        return false;
    }

    @Override
    public boolean setParams() {

        if (serial == null) {
            return false;
        }

        // The inherited fields baudRate, dataBits, parity and stopBits record the settings
        // applied.
        baudRate = settings.serialSettings.getBaudRateValue();

        serial.setBaudRate(baudRate);

        dataBits = settings.serialSettings.getDataBits();

        // Only 5 to 8 data bits are passed through. Any other value sends 8 and also rewrites
        // dataBits to 8, so the stored and logged value matches what the device got.
        switch (dataBits) {
            case 5:
                serial.setDataBits(5);
                break;
            case 6:
                serial.setDataBits(6);
                break;
            case 7:
                serial.setDataBits(7);
                break;
            case 8:
                serial.setDataBits(8);
                break;
            default:
                serial.setDataBits(8);
                dataBits = 8;
        }

        parity = settings.serialSettings.getParity();

        // Each parity value maps to the integer code the FTDI driver takes. An unlisted value
        // sends code 0 and records NONE.
        switch (parity) {
            case NONE:
                serial.setParity(0);
                break;
            case EVEN:
                serial.setParity(2);
                break;
            case ODD:
                serial.setParity(1);
                break;
            case MARK:
                serial.setParity(3);
                break;
            case SPACE:
                serial.setParity(4);
                break;
            default:
                serial.setParity(0);
                parity = AppSettings.Parity.NONE;
                break;
        }

        stopBits = settings.serialSettings.getStopBits();

        // A setting of 15 is sent as driver code 3, and 1 and 2 pass straight through. Any other
        // value sends 1 and records 1.
        switch (stopBits) {
            case 1:
                serial.setStopBits(1);
                break;
            case 2:
                serial.setStopBits(2);
                break;
            case 15:
                serial.setStopBits(3);
                break;
            default:
                serial.setStopBits(1);
                stopBits = 1;
                break;
        }

        flowControl = settings.serialSettings.getFlowControl();

        // HARDWARE sends 1, SOFTWARE sends 3 and NONE sends 0. Anything else sends 0 and records
        // NONE.
        switch (flowControl) {
            case HARDWARE:
                serial.setFlowControl(1);
                break;
            case SOFTWARE:
                serial.setFlowControl(3);
                break;
            case NONE:
                serial.setFlowControl(0);
                break;
            default:
                serial.setFlowControl(0);
                flowControl = AppSettings.FlowControl.NONE;
                break;
        }

        // The listeners are registered each time parameters are applied. Because startConnection
        // calls setParams after syncOpen, they attach to the opened device.
        serial.getCTS(ctsListener);
        serial.getDSR(dsrListener);

        DebugLog.log(this, "setParams() END " + String.valueOf(baudRate) + "," + parity.toString() + ", " + String.valueOf(dataBits) + ", " + String.valueOf(stopBits), false);

        return true;
    }

    @Override
    public int doWrite(byte[] buffer) {
        if (serial != null) {
            return serial.syncWrite(buffer, timeout);
        } else {
            return -1;
        }
    }

    @Override
    protected void applyDtr(Boolean value) {
        if (serial != null) {
            serial.setDTR(value.booleanValue());
        }
    }

    private boolean isSupportedDevice(int vid, int pid) {
        return com.felhr.deviceids.FTDISioIds.isDeviceSupported(vid, pid);
    }

    @Override
    protected String getDriverName() {
        return "FTDI";
    }

    @Override
    public boolean close() {
        // Closes first, then lowers DTR. It reports true even when there was no device to close.
        if (serial != null) {
            serial.syncClose();
            serial.setDTR(false);
            DebugLog.log(this, "close()", false);
        }

        return true;
    }

    @Override
    protected void applyRts(Boolean value) {
        if (serial != null) {
            serial.setRTS(value.booleanValue());
        }
    }

    @Override
    public String getSettingsWarning() {
        return null;
    }

}
