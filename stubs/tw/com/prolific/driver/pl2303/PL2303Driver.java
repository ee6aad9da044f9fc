/*
 * Stand-in for the Prolific PL2303 USB-serial driver (not served to this build). Plain stand-in that lets Pl2303Driver run without the chip: a PL2303 counts as
 * found when a device with Prolific's vendor id (0x067B) is attached; initialisation and line
 * settings succeed, the status shows no active line, reads return nothing and writes report
 * their length. No USB permission is requested. Only the members Pl2303Driver calls.
 */
package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class PL2303Driver {

    private static final int PROLIFIC_VENDOR_ID = 0x067B;

    /** The PL2303 device found by enumerate(); null until one is found. */
    public static UsbDevice device;

    private final UsbManager usbManager;
    private final Context context;
    private final String permissionAction;
    private boolean found;
    private boolean dtr;
    private boolean rts;
    private int timeoutMs;
    private BaudRate baudRate;
    private DataBits dataBits;
    private StopBits stopBits;
    private Parity parity;
    private FlowControl flowControl;

    /** Keeps the USB manager, the context and the permission action the app passes. */
    public PL2303Driver(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    /** Looks for an attached PL2303 (vendor id 0x067B); stores it in device and tells whether one was found. */
    public boolean enumerate() {
        found = false;
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == PROLIFIC_VENDOR_ID) {
                PL2303Driver.device = device;
                found = true;
                break;
            }
        }
        return found;
    }

    /** Second check that the found device is usable: true when enumerate() found one. */
    public boolean PL2303Device_IsHasPermission() {
        return found;
    }

    /** Called once after the start-up pause; nothing to do here. */
    public void start() {
    }

    /** Tells whether the port is started: true once a PL2303 was found. */
    public boolean isConnected() {
        return found;
    }

    /** Status: [0] &lt; 0 is an error, [1] holds the line bits (0x80, 0x02); no error, no line here. */
    public int[] PL2303HXD_GetCommModemStatus() {
        return new int[]{0, 0};
    }

    /** Reads into buf; returns the count read, 0 here (negative would mean failure). */
    public int read(byte[] buf) {
        return 0;
    }

    /** Writes len bytes of data; returns the count written, len here. */
    public int write(byte[] data, int len) {
        return len;
    }

    /** First initialisation step; succeeds. */
    public boolean init() {
        return true;
    }

    /** Second initialisation step; succeeds. */
    public boolean initDefaults() {
        return true;
    }

    /** Sets the DTR line. */
    public void setDTR(boolean state) {
        dtr = state;
    }

    /** Sets the RTS line. */
    public void setRTS(boolean state) {
        rts = state;
    }

    /** Sets the read/write timeout in milliseconds. */
    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Applies the line settings; accepted. */
    public boolean setup(BaudRate baudRate, DataBits dataBits, StopBits stopBits, Parity parity, FlowControl flowControl) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowControl = flowControl;
        return true;
    }

    /** Baud rates. */
    public enum BaudRate {
        B0, B75, B150, B300, B600, B1200, B1800, B2400, B4800, B9600, B14400, B19200, B38400,
        B57600, B115200, B230400, B460800, B614400, B921600, B1228800, B2457600, B3000000,
        B6000000, B12000000
    }

    /** Data bits. */
    public enum DataBits {
        D5, D6, D7, D8
    }

    /** Flow control. */
    public enum FlowControl {
        OFF, RTSCTS, XONXOFF
    }

    /** Parity. */
    public enum Parity {
        NONE, ODD, EVEN
    }

    /** Stop bits. */
    public enum StopBits {
        S1, S2
    }
}
