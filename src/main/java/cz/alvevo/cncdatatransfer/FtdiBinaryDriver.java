/*
 * Drives an FTDI USB serial adapter through the FTDI D2xx library as a UsbSerialConnection. The
 * constructor finds the first device the library recognizes, opens it, waits 1.5 s and clears DTR;
 * startConnection then purges the port, raises DTR and applies the settings through setParams,
 * after which readBytes and doWrite move data. serialPort is the shared state: it stays null when
 * the library or a device is missing, and the methods that check it then return false, -1 or an
 * empty array, or do nothing, while close still returns true. Every DebugLog call here passes
 * false, so with DebugLog as shown they record nothing.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A serial connection over the first supported USB device found. Port parameters come from
 * settings.serialSettings.
 */
public class FtdiBinaryDriver extends UsbSerialConnection{

    private UsbDeviceConnection connection;

    private com.ftdi.j2xx.D2xxManager usbDriver = null;
    private com.ftdi.j2xx.FT_Device serialPort = null;

    public FtdiBinaryDriver(Context context) {
        super(context);

        // If this throws, usbDriver stays null and no device is searched for.
        try {
            usbDriver = com.ftdi.j2xx.D2xxManager.getInstance(context);
        } catch (com.ftdi.j2xx.D2xxManager.D2xxException exception) {
            exception.printStackTrace();
        }

        // The device info list is built before openByUsbDevice opens the device that
        // findAndOpenDevice left in the inherited device field.
        if (usbDriver != null && findAndOpenDevice()) {
            usbDriver.createDeviceInfoList(context);

            serialPort = usbDriver.openByUsbDevice(context, device);

            if (serialPort == null) {
                DebugLog.log(this,"1 mSerial == null", false);
            }

            // An unrecognized device drops the opened port, so serialPort stays null for all later
            // calls.
            if (!isDeviceSupported(device)) {
                serialPort = null;
                DebugLog.log(this,"2", false);
            }
            DebugLog.log(this,"3 isDeviceSupported: " + isDeviceSupported(device), false);
            DebugLog.log(this,"4 " + getDeviceInfo(), false);


            // The 1500 ms pause blocks the thread that constructs the driver, and it comes before
            // DTR is cleared.
            try {
                Thread.sleep(1500);
                DebugLog.log(this,"5", false);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log(this,"6", false);
            }

            if(serialPort != null){
                serialPort.clrDtr();
                DebugLog.log(this,"setRTS(false)", false);
            }

            DebugLog.log(this,"7", false);
        }
    }


    /**
     * Walks the USB device list and stops at the first device the FTDI library recognizes, keeping
     * it in device and its opened UsbDeviceConnection in connection. Each unrecognized entry
     * resets both to null, so after a non-empty list with no match device is null and the result
     * is false.
     */
    private boolean findAndOpenDevice() {
        boolean found = true;
        boolean deviceNotFound = true;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();

        if (!usbDeviceList.isEmpty())
        {
            for (Map.Entry<String, UsbDevice> entry : usbDeviceList.entrySet())
            {
                device = entry.getValue();

                if (isDeviceSupported(device)) {
                    connection = usbManager.openDevice(device);
                    deviceNotFound = false;
                } else {
                    connection = null;
                    device = null;
                }

                if (!deviceNotFound)
                {
                    break;
                }
            }
        }

        if (device == null)
        {
            DebugLog.log(this,"No FTDI USB Serial found", false);
            found = false;
        }

        return found;
    }




    /**
     * Tests bit 0x10 of the modem status word; readDsr below tests bit 0x20 in the same way.
     */
    @Override
    protected boolean readCts() {
        return (serialPort.getModemStatus() & 0x10) == 0x10;
    }

    @Override
    protected boolean readDsr() {
        return (serialPort.getModemStatus() & 0x20) == 0x20;
    }


    @Override
    public byte[] readBytes(){

        // Reads chunks of at most 4096 bytes while getQueueStatus() returns a positive count. For example,
        // counts 5000, then 904, then 0 give 4096 + 904 = 5000 bytes. A null port, a zero count or
        // any exception yields an empty array.
        byte dataBuffer[] = new byte[4096];

        if(serialPort!=null) {
            try {
                int bytes = serialPort.getQueueStatus();

                if (bytes > 0) {
                    if (bytes > 4096) {
                        bytes = 4096;
                    }
                    serialPort.read(dataBuffer, bytes);
                    byte[] data = new byte[bytes];
                    System.arraycopy(dataBuffer, 0, data, 0, bytes);
                    DebugLog.log(this,"getData Bytes readed: " + bytes, false);

                    bytes = serialPort.getQueueStatus();
                    while (bytes > 0){
                        if (bytes > 4096) {
                            bytes = 4096;
                        }
                        serialPort.read(dataBuffer, bytes);

                        // append the newly read chunk to the data read so far
                        byte[] readSoFar = new byte[data.length];
                        System.arraycopy(data,0,readSoFar,0,data.length);

                        // The new array is one chunk longer: for example, 4096 bytes so far and a
                        // 904-byte chunk give 5000.
                        data = new byte[data.length+bytes];
                        System.arraycopy(readSoFar,0,data,0,readSoFar.length);
                        System.arraycopy(dataBuffer,0,data,readSoFar.length,bytes);
                        DebugLog.log(this,"getData Bytes readed 2nd: " + bytes, false);

                        bytes = serialPort.getQueueStatus();
                    }
                    return data;
                } else {
                    return new byte[0];
                }
            } catch (Exception e) {
                return new byte[0];
            }
        }
        else {
            return new byte[0];
        }
    }


    @Override
    protected boolean isOpen() {
        return false;
    }

    @Override
    public boolean startConnection() {
        // The result of setParams is not checked, so true means only that a port exists.
        if (serialPort!=null) {
            serialPort.purge((byte) 3);
            serialPort.setDtr();

            DebugLog.log(this,"open()", false);
            setParams();

            return true;
        }
        return false;
    }


    @Override
    public boolean setParams() {
        if (serialPort==null) {
            return false;
        }

        serialPort.setBitMode((byte) 0, (byte) 0);

        int dataBits;
        int stopBits;
        int parity;
        int flowControl;
        byte xonChar;
        byte xoffChar;

        // The inherited fields keep the settings as read; the locals hold the codes the driver takes.
        baudRate = settings.serialSettings.getBaudRateValue();
        serialPort.setBaudRate(baudRate);

        // Only 7 is passed through as is; every other value, 5 or 6 included, becomes 8.
        this.dataBits = settings.serialSettings.getDataBits();
        switch (this.dataBits) {
            case 7:
                dataBits = 7;
                break;
            case 8:
                dataBits = 8;
                break;
            default:
                dataBits = 8;
        }

        this.parity = settings.serialSettings.getParity();
        // Each parity setting maps to its own code, and a value outside the listed cases gets 0,
        // the same code as NONE.
        switch (this.parity) {
            case EVEN: parity = 2;
                break;
            case MARK: parity = 3;
                break;
            case NONE: parity = 0;
                break;
            case ODD: parity = 1;
                break;
            case SPACE: parity = 4;
                break;
            default: parity = 0;
        }

        this.stopBits = settings.serialSettings.getStopBits();
        // Stop bits map 1 to 0, 2 to 2 and anything else to 1. For example, 7 data bits, EVEN
        // parity and 2 stop bits reach setDataCharacteristics as (7, 2, 2).
        switch (this.stopBits) {
            case 1:
                stopBits = 0;
                break;
            case 2:
                stopBits = 2;
                break;
            default:
                stopBits = 1;
        }

        serialPort.setDataCharacteristics((byte)dataBits,(byte)stopBits,(byte)parity);

        this.flowControl = settings.serialSettings.getFlowControl();
        // HARDWARE becomes 256 and SOFTWARE 1024, while NONE and any other value become 0; the
        // code is narrowed to short for setFlowControl.
        switch (this.flowControl) {
            case HARDWARE: flowControl = 256;
                break;
            case NONE : flowControl = 0;
                break;
            case SOFTWARE: flowControl = 1024;
                break;
            default: flowControl = 0;
        }

        // The XON and XOFF characters, passed unchanged for every flow control type.
        xonChar = (byte) 0x11;
        xoffChar = (byte) 0x13;


        serialPort.setFlowControl((short)flowControl, xonChar, xoffChar);

        DebugLog.log(this,"setParams() END " + String.valueOf(baudRate) + "," + this.parity.toString() + ", " + String.valueOf(this.dataBits) + ", " + String.valueOf(this.stopBits), false);

        return true;
    }

    @Override
    public int doWrite(byte[] data){
        if(serialPort!=null){
            // Returns the result of write(data) as is, or -1 when there is no port.
            int res = serialPort.write(data);

            DebugLog.log(this,"mSerial.write(data): " + res, false);
            return res;
        }
        return -1;
    }

    /**
     * Needs a non-null usbDriver; the constructor reaches this only after checking that.
     */
    private boolean isDeviceSupported(UsbDevice device) {
        return usbDriver.isFtDevice(device);
    }

    @Override
    protected void applyDtr(Boolean applyDtr) {
        // True raises DTR and false clears it; with no port the call does nothing.
        if (serialPort!=null){
            if (applyDtr){
                serialPort.setDtr();
            }
            else
                serialPort.clrDtr();
        }
    }


    @Override
    public boolean close(){
        // Only DTR is cleared here, and the result is true with or without a port.
        if(serialPort != null){
            serialPort.clrDtr();
            DebugLog.log(this,"close()", false);
        }
        return true;
    }

    @Override
    protected void applyRts(Boolean applyRts) {
        if(applyRts)
            serialPort.setRts();
        else
            serialPort.clrRts();
    }

    @Override
    protected String getDriverName() {
        return "FTDI-binary";
    }

    /**
     * Null means this driver has no settings warning to show.
     */
    @Override
    public String getSettingsWarning() {
        return null;
    }
}
