/*
 * Shared base for USB serial drivers: subclasses supply the raw operations (writing, reading,
 * control lines, start and close), and this class wraps them with per-second throughput figures,
 * received and written flags, an optional filter that strips control bytes from reads, and
 * remembered DTR and RTS settings. open resets the rates, records whether filtering is on and then
 * calls startConnection. Callers read data through read and send through write so the counters
 * stay current.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import java.util.Arrays;

abstract class UsbSerialConnection {

    protected final String permissionAction = "cz.alvevo.cncdatatransfer.USB_PERMISSION";
    protected int timeout = 1000;
    protected int baudRate;
    protected int dataBits;
    protected Context context;
    /**
     * Settings come from the shared AppSettings instance when the object is built; the label
     * getters read from it.
     */
    protected AppSettings settings = AppSettings.getInstance();
    protected UsbDevice device;
    protected AppSettings.Parity parity;
    protected int stopBits;

    public abstract int doWrite(byte[] data);
    protected abstract boolean readDsr();
    protected abstract byte[] readBytes();
    protected abstract boolean readCts();
    protected abstract void applyRts(Boolean rts);
    protected abstract void applyDtr(Boolean dtr);
    protected abstract boolean startConnection();
    protected abstract boolean isOpen();
    protected abstract String getDriverName();

    protected AppSettings.FlowControl flowControl;

    public UsbSerialConnection(Context context)
    {
        this.context = context;
    }

    public abstract String getSettingsWarning();
    public abstract boolean setParams();
    public abstract boolean close();

    private boolean lastCts;
    private boolean lastDsr;
    private boolean hasReceived;
    private boolean hasWritten;

    /**
     * Byte counts for the current wall-clock second; the matching rate field holds the total of
     * the previous second in which a transfer happened.
     */
    private float bytesReadThisSecond;
    private float bytesWrittenThisSecond;
    private float writeRate;
    private float readRate;
    private boolean dtrEnabled;
    private boolean rtsEnabled;
    private long lastReadSecond;
    private long lastWriteSecond;
    private boolean filterEnabled;

    public boolean open(boolean filterEnabled) {
        readRate = 0;
        writeRate=0;
        this.filterEnabled = filterEnabled;
        return startConnection();
    }

    /**
     * The hardware call comes first and the flag is recorded afterwards; setRts records before
     * applying.
     */
    public void setDtr(boolean dtr)
    {
        applyDtr(dtr);
        dtrEnabled = dtr;
    }

    /**
     * Only forgets the device, so getDeviceInfo reports no device; the open connection is left for
     * close.
     */
    public void disconnect(){ device = null;}

    public float getReadRate()
    {
        return readRate;
    }
    public float getWriteRate()
    {
        return writeRate;
    }

    public boolean isRtsEnabled() {
        return rtsEnabled;
    }

    public String getBaudRate() {
        return String.valueOf(baudRate);
    }

    public String getDataBits() {
        return Integer.toString(dataBits);
    }

    public String getFlowControlLabel() { return settings.serialSettings.getFlowControlLabel(); }

    public String getParityLabel() {
        return settings.serialSettings.getParityLabel();
    }

    public boolean isDtrEnabled() {
        return dtrEnabled;
    }

    public String getStopBitsLabel() {
        return settings.serialSettings.getStopBitsLabel();
    }

    /**
     * Each call polls the line through the driver rather than returning a remembered value.
     */
    public boolean getCts()
    {
        lastCts = readCts();
        return lastCts;
    }

    public boolean getDsr()
    {
        lastDsr = readDsr();
        return lastDsr;
    }

    /**
     * Detail depends on the Android version: API 23 and up includes the device version, API 21 and
     * 22 omit it because UsbDevice.getVersion does not exist there, and older versions show only
     * the device name.
     */
    public String getDeviceInfo()
    {
        String deviceMessage;
        if(device != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    deviceMessage = context.getString(R.string.usb_device_info) + "\n"
                            + context.getString(R.string.manufacturer) + " " + device.getManufacturerName() + "\n"
                            + context.getString(R.string.product) + " " + device.getProductName() + "\n"
                            + context.getString(R.string.serial_no) + " " + device.getSerialNumber() + "\n"
                            + context.getString(R.string.version) + " "+ device.getVersion() + "\n"
                            + context.getString(R.string.driver) + " " + getDriverName() + "\n"
                            + context.getString(R.string.vendor_id) + " "+ device.getVendorId() + "\n"
                            + context.getString(R.string.product_id) + " "+ device.getProductId();

                } else {
                    deviceMessage = context.getString(R.string.usb_device_info) + "\n"
                            + context.getString(R.string.manufacturer) + " " + device.getManufacturerName() + "\n"
                            + context.getString(R.string.product) + " " + device.getProductName() + "\n"
                            + context.getString(R.string.serial_no) + " " + device.getSerialNumber() + "\n"
                            + context.getString(R.string.driver) + " " + getDriverName() + "\n"
                            + context.getString(R.string.vendor_id) + " "+ device.getVendorId() + "\n"
                            + context.getString(R.string.product_id) + " "+ device.getProductId() ;
                }
            }
            else
            {
                deviceMessage = device.getDeviceName();
            }

        }
        else
        {
            deviceMessage = context.getString(R.string.no_usb_device_detected);
        }
        return deviceMessage;
    }

    public boolean hasReceivedData() {
        return hasReceived;
    }

    public boolean hasWrittenData() {
        return hasWritten;
    }

    /**
     * Throughput counts raw bytes before filtering. Reads of 100 and 50 bytes within second 1000
     * leave the counter at 150; a 20-byte read in second 1001 sets readRate to 150 and restarts
     * the counter at 20. The rate only moves when a read happens, and readBytes must not return
     * null.
     */
    public byte[] read()
    {
        byte[] data = readBytes();
        long currentSecond = System.currentTimeMillis()/1000;
        if(lastReadSecond == currentSecond) bytesReadThisSecond += data.length;
        else {
            lastReadSecond = currentSecond;
            readRate = bytesReadThisSecond;
            bytesReadThisSecond = data.length;
        }
        // True while bytes have arrived in the current second, so the first empty read of a new
        // second clears it.
        hasReceived = bytesReadThisSecond != 0;
        byte[] result;
        if(filterEnabled)
        {
            result = filterBytes(data);
        }
        else
        {
            result = data;
        }
        return result;
    }

    public int write(byte[] data)
    {
        int res = doWrite(data);
        // Reflects only this call: a write of zero bytes clears the flag.
        hasWritten = res > 0;

        long currentSecond = System.currentTimeMillis()/1000;
        // Same per-second bookkeeping as read, using the count doWrite reports.
        if(lastWriteSecond == currentSecond) bytesWrittenThisSecond += res;
        else {
            lastWriteSecond = currentSecond;
            writeRate = bytesWrittenThisSecond;
            bytesWrittenThisSecond = res;
        }

        return res;
    }

    /**
     * Keeps the bytes isPrintable accepts, in order, and trims the result to their count; {0x41,
     * 0x00, 0x0A, 0x07} becomes {0x41, 0x0A}, and an empty input gives an empty array.
     */
    public static byte[] filterBytes(byte[] input)
    {
        byte[] filtered = new byte[input.length];
        int replaceIndex = 0;
        for (byte c : input) {
            if (isPrintable(c))
            {
                filtered[replaceIndex++] = c;
            }
        }
        return Arrays.copyOfRange(filtered, 0, replaceIndex);
    }

    private static boolean isPrintable(byte b)
    {
        // Tab, LF and CR are kept along with every byte above 31; Java bytes are signed, so values
        // 0x80 to 0xFF are negative and kept too. Other bytes from 0 to 31 are dropped.
        return b==10 || b==13 || b==9 || b <0 || b>31;
    }

    public void setRts(Boolean rts) {
        rtsEnabled = rts;
        applyRts(rts);
    }
}
