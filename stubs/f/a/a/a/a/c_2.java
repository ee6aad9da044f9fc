/*
 * Stand-in for the Prolific PL2303 USB-serial driver (shrunk name f.a.a.a.a.c_2; not served to
 * this build). Plain stand-in that lets Pl2303Driver run without the chip: a PL2303 counts as
 * found when a device with Prolific's vendor id (0x067B) is attached; initialisation and line
 * settings succeed, the status shows no active line, reads return nothing and writes report
 * their length. No USB permission is requested. Only the members Pl2303Driver calls.
 */
package f.a.a.a.a;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class c_2 {

    private static final int PROLIFIC_VENDOR_ID = 0x067B;

    /** The PL2303 device found by e(); null until one is found. */
    public static UsbDevice b;

    private final UsbManager usbManager;
    private final Context context;
    private final String permissionAction;
    private boolean found;
    private boolean dtr;
    private boolean rts;
    private int timeoutMs;
    private a_2 baudRate;
    private b_2 dataBits;
    private e_2 stopBits;
    private d_2 parity;
    private c_3 flowControl;

    /** Keeps the USB manager, the context and the permission action the app passes. */
    public c_2(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    /** Looks for an attached PL2303 (vendor id 0x067B); stores it in b and tells whether one was found. */
    public boolean e() {
        found = false;
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == PROLIFIC_VENDOR_ID) {
                b = device;
                found = true;
                break;
            }
        }
        return found;
    }

    /** Second check that the found device is usable: true when e() found one. */
    public boolean l() {
        return found;
    }

    /** Called once after the start-up pause; nothing to do here. */
    public void a() {
    }

    /** Tells whether the port is started: true once a PL2303 was found. */
    public boolean m() {
        return found;
    }

    /** Status: [0] &lt; 0 is an error, [1] holds the line bits (0x80, 0x02); no error, no line here. */
    public int[] d() {
        return new int[]{0, 0};
    }

    /** Reads into buf; returns the count read, 0 here (negative would mean failure). */
    public int a(byte[] buf) {
        return 0;
    }

    /** Writes len bytes of data; returns the count written, len here. */
    public int a(byte[] data, int len) {
        return len;
    }

    /** First initialisation step; succeeds. */
    public boolean b() {
        return true;
    }

    /** Second initialisation step; succeeds. */
    public boolean c() {
        return true;
    }

    /** Sets the DTR line. */
    public void b(boolean state) {
        dtr = state;
    }

    /** Sets the RTS line. */
    public void a(boolean state) {
        rts = state;
    }

    /** Sets the read/write timeout in milliseconds. */
    public void a(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Applies the line settings; accepted. */
    public boolean a(a_2 baudRate, b_2 dataBits, e_2 stopBits, d_2 parity, c_3 flowControl) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowControl = flowControl;
        return true;
    }

    /** Baud rates. */
    public enum a_2 {
        B0, B75, B150, B300, B600, B1200, B1800, B2400, B4800, B9600, B14400, B19200, B38400,
        B57600, B115200, B230400, B460800, B614400, B921600, B1228800, B2457600, B3000000,
        B6000000, B12000000
    }

    /** Data bits. */
    public enum b_2 {
        D5, D6, D7, D8
    }

    /** Flow control. */
    public enum c_3 {
        OFF, RTSCTS, XONXOFF
    }

    /** Parity. */
    public enum d_2 {
        NONE, ODD, EVEN
    }

    /** Stop bits. */
    public enum e_2 {
        S1, S2
    }
}
