/*
 * Drives a CH34x-family USB serial adapter through the felhr usbserial library as an
 * implementation of UsbSerialConnection. The constructor scans the attached USB devices, opens the
 * first one the CH34x id table accepts, builds a driver for it and holds RTS low. startConnection
 * raises RTS, opens the port synchronously and then calls setParams, which sends the serial
 * settings to the driver and registers the CTS and DSR listeners that keep ctsActive and dsrActive
 * current. When no supported device was found the driver stays null, and most methods then return
 * false, -1 or an empty array.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Ch340Port extends UsbSerialConnection {
    /**
     * Last reported DSR and CTS line states, read by readDsr and readCts; both stay false until a
     * status is reported.
     */
    boolean dsrActive;
    boolean ctsActive;
    private UsbDeviceConnection connection;
    /**
     * Both listeners are created with the object but are only registered with the driver in
     * setParams.
     */
    private com.felhr.usbserial.UsbSerialInterface.UsbCTSCallback ctsListener = new Ch340CtsListener(this);
    private com.felhr.usbserial.UsbSerialInterface.UsbDSRCallback dsrListener = new Ch340DsrListener(this);
    /**
     * Null when no supported device was found, and each null check below turns the call into a
     * failure result.
     */
    private com.felhr.usbserial.CH34xSerialDevice driver;

    public Ch340Port(Context context) {
        super(context);
        // On success this has set device and connection, which the driver is built from.
        if (findCh340Device()) {
            driver = new com.felhr.usbserial.CH34xSerialDevice(this.device, connection, -1);
            DebugLog.log(this, "1", false);
            if (!isSupportedDevice(this.device.getVendorId(), this.device.getProductId())) {
                driver = null;
                DebugLog.log(this, "2", false);
            }
            DebugLog.log(this, "3 isDeviceSupported: " + isSupportedDevice(this.device.getVendorId(), this.device.getProductId()), false);
            DebugLog.log(this, "4 " + getDeviceInfo(), false);
            try {
                // Waits 1.5 seconds before RTS is lowered; an interrupt is only logged and
                // construction continues.
                Thread.sleep(1500);
                DebugLog.log(this, "5", false);
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.log(this, "6", false);
            }
            if (driver != null) {
                // RTS starts low and stays low until startConnection raises it.
                driver.setRTS(false);
                DebugLog.log(this, "setRTS(false)", false);
            }
            DebugLog.log(this, "7", false);
        }
    }

    /**
     * Stops at the first entry the CH34x table accepts and opens it; each rejected entry resets
     * device and connection to null, so a scan that ends without a match returns false.
     */
    private boolean findCh340Device() {
        UsbManager usbManager=(UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceHashMap;
        deviceHashMap = usbManager.getDeviceList();
        if (!deviceHashMap.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : deviceHashMap.entrySet()) {
                device = entry.getValue();
                if (isSupportedDevice(device.getVendorId(), device.getProductId())) {
                    connection = usbManager.openDevice(device);
                    break;
                } else {
                    connection = null;
                    device = null;
                }
            }
        }
        if (device == null) {
            DebugLog.log(this, "No CH340 USB Serial found", false);
        }
        return device != null;
    }

    /**
     * Reports ctsActive, which the listener registered in setParams keeps current.
     */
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
        // One call returns at most 32 bytes, trimmed to the count read; zero or a negative count
        // gives an empty array.
        byte[] buffer = new byte[32];
        if (driver != null) {
            final int numberOfBytesRead = driver.syncRead(buffer, 0);
            if (numberOfBytesRead > 0) {
                return Arrays.copyOfRange(buffer, 0, numberOfBytesRead);
            } else {
                return new byte[0];
            }
        } else {
            return new byte[0];
        }
    }

    @Override
    protected boolean isOpen() {
        if (driver==null) {
            return false;
        }
        return driver.isOpen();
    }

    /**
     * Settings and listeners are applied by setParams after the open call. Its return value is
     * ignored, and the open result is returned instead.
     */
    @Override
    public boolean startConnection() {
        if (driver!=null) {
            // RTS is raised before the port is opened and lowered again by close after it is
            // closed.
            driver.setRTS(true);
            DebugLog.log(this, "open()", false);
            Boolean result=driver.syncOpen();
            setParams();
            return result;
        }
        return false;
    }

    @Override
    public boolean setParams() {
        if (driver==null) return false;
        // Each chosen value is also stored in the inherited fields, so they hold what was actually
        // sent, including fallbacks.
        baudRate=settings.serialSettings.getBaudRateValue();
        driver.setBaudRate(baudRate);
        switch (settings.serialSettings.getDataBits()) {
            case 5:
                dataBits=5;
                driver.setDataBits(5); //5
                break;
            case 6:
                dataBits=6;
                driver.setDataBits(6); //6
                break;
            case 7:
                dataBits=7;
                driver.setDataBits(7); //7
                break;
            case 8:
                dataBits=8;
                driver.setDataBits(8); //8
                break;
            // Any data-bit count other than 5 to 8 falls back to 8.
            default:
                dataBits=8;
                driver.setDataBits(8);
                break;
        }

        parity=settings.serialSettings.getParity();
        switch (parity) {
            case EVEN:
                // Parity codes sent to the driver are 0 none, 1 odd, 2 even, 3 mark and 4 space.
                driver.setParity(2); //even
                break;
            case SPACE:
                driver.setParity(4); //space
                break;
            case MARK:
                driver.setParity(3); //mark
                break;
            case ODD:
                driver.setParity(1); //odd
                break;
            case NONE:
                driver.setParity(0); //none
                break;
            default:
                parity=AppSettings.Parity.NONE;
                driver.setParity(0);
                break;
        }

        switch (settings.serialSettings.getStopBits()) {
            case 1:
                stopBits=1;
                driver.setStopBits(1); //1
                break;
            case 2:
                stopBits=2;
                driver.setStopBits(2); //2
                break;
            // A setting of 15 stands for 1.5 stop bits and is sent as driver code 3; any other
            // value falls back to 1.
            case 15:
                stopBits=15;
                driver.setStopBits(3); //1.5
                break;
            default:
                stopBits=1;
                driver.setStopBits(1); //1
                break;
        }

        flowControl=settings.serialSettings.getFlowControl();
        switch (flowControl) {
            case HARDWARE:
                // Flow-control codes sent are 1 for hardware, 3 for software and 0 for none.
                driver.setFlowControl(1); //hardware
                break;
            case SOFTWARE:
                driver.setFlowControl(3); //software
                break;
            case NONE:
                driver.setFlowControl(0); //none
                break;
            default:
                driver.setFlowControl(0); //none
                flowControl=AppSettings.FlowControl.NONE;
                break;
        }

        // Registers the listeners so CTS and DSR changes update ctsActive and dsrActive.
        driver.getCTS(ctsListener);
        driver.getDSR(dsrListener);
        DebugLog.log(this, "setParams() END " + String.valueOf(baudRate) + "," + parity.toString() + ", " + String.valueOf(dataBits) + ", " + String.valueOf(stopBits), false);
        return true;
    }

    @Override
    public int doWrite(byte[] data) {
        if (driver != null) {
            // Returns the driver's write result using the inherited timeout, or -1 when there is
            // no driver.
            return driver.syncWrite(data, timeout);
        } else {
            return -1;
        }
    }

    @Override
    protected void applyDtr(Boolean dtr) {
        if (driver != null) {
            driver.setDTR(dtr.booleanValue());
        }
    }

    private boolean isSupportedDevice(int vid, int pid) {
        return com.felhr.deviceids.CH34xIds.isDeviceSupported(vid, pid);
    }

    @Override
    public String getSettingsWarning() {
        // Returns null only for 8 data bits with 1 stop bit; any other combination gets the
        // warning text, even though setParams still sends it.
        if (settings.serialSettings.getDataBits()==8 && settings.serialSettings.getStopBits()==1) {
            return null;
        } else {
            return context.getString(R.string.support_only_8databits_1stopbit);
        }
    }

    @Override
    public boolean close() {
        if (driver!=null) {
            // Always reports success, even without a driver.
            driver.syncClose();
            driver.setRTS(false);
            DebugLog.log(this, "close()", false);
        }
        return true;
    }

    @Override
    protected void applyRts(Boolean rts) {
        driver.setRTS(rts.booleanValue());
    }

    @Override
    protected String getDriverName() {
        return "CH340";
    }
}
