/*
 * Simulates a serial connection with no hardware behind it. Writes are delayed in proportion to
 * the configured baud rate. Reads hand out a built-in text program in pieces, sized by the time
 * since the previous read. startConnection loads the serial parameters through setParams and
 * rewinds the read position. readBytes then starts its clock on the first call and afterwards
 * draws from readChunk, which advances offset until it reaches its end mark. Control-line queries
 * report true and line-setting calls do nothing.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.os.SystemClock;

/**
 * Overrides the parent's port operations with in-memory behaviour; only the read path keeps state
 * between calls.
 */
public class SimulatedTransfer extends UsbSerialConnection {
    /**
     * Index of the next character of gCode to hand out; readChunk advances it and startConnection
     * sets it back to 0.
     */
    private int offset = 0;
    /**
     * Time in milliseconds of the last read that asked for data; zero means readBytes has not yet
     * started its clock.
     */
    private long lastReadTime = 0;

    /**
     * Serial parameters are loaded only by setParams, which the constructor does not call, so
     * baudRate keeps the parent's value until startConnection or setParams runs.
     */
    public SimulatedTransfer(Context context) {
        super(context);
        isConfigured();
    }

    /**
     * True when the inherited device field holds a value.
     */
    private boolean isConfigured() {
        return device != null;
    }

    @Override
    protected String getDriverName() {
        return "Dummy";
    }

    @Override
    public boolean close() {
        // Nothing is held open, so closing has nothing to release and reports success.
        return true;
    }

    /**
     * There is no RTS line to drive, so the requested state is discarded.
     */
    @Override
    protected void applyRts(Boolean state) {
    }

    /**
     * There is no DTR line to drive, so the requested state is discarded.
     */
    @Override
    protected void applyDtr(Boolean state) {
    }

    // Returns the next part of the sample program, as much as the configured baud rate allows since the last read
    @Override
    public byte[] readBytes() {
        // The first call only records the current time and returns an empty array, so data can
        // start flowing only from the second call on.
        if(lastReadTime == 0)
        {
            lastReadTime = System.currentTimeMillis();
            return "".getBytes();
        }

        long time = System.currentTimeMillis();
        long elapsedTime = time - lastReadTime;

        // Two reads within the same millisecond would give a zero byte count. They return early
        // without moving lastReadTime, so the elapsed time is kept for the next call.
        if(elapsedTime == 0)
            return "".getBytes();

        // Number of bytes to simulate transfer on the current elapsed time
        long s = Math.round((double)baudRate * (double)elapsedTime / 8 / 1000);
        // Don't read more data than this packet could hold
        if(s > 64)
            s = 64;
        // A count that rounds to zero returns without updating lastReadTime, so the time adds up
        // over calls. For example, at 300 baud over 1 ms, 300*1/8/1000 = 0.0375 rounds to 0, and
        // the next read measures from the same start.
        if(s <= 0)
            return "".getBytes();

        // Example: at 9600 baud after 20 ms, 9600*20/8/1000 = 24 characters are requested. At
        // 115200 baud after 10 ms, the computed 144 is cut to 64. Near the end of the sample
        // readChunk may return fewer, and past its end none.
        String data = readChunk((int)s);

        // The clock moves only after characters were requested, so time beyond the 64-byte cap is
        // dropped rather than carried into the next read. Reads after the end mark also move it
        // while returning empty data.
        lastReadTime = time;
        return data.getBytes();
    }

    @Override
    protected boolean isOpen() {
        // Reports the port as open unconditionally, since there is no device whose state could
        // change.
        return true;
    }

    @Override
    protected boolean readCts() {
        // CTS is always reported as asserted, so any hardware flow-control check sees the line as
        // ready.
        return true;
    }

    @Override
    public boolean startConnection() {
        DebugLog.log(this, "open()", false);
        // Parameters are loaded before any transfer so that readBytes and doWrite pace themselves
        // with the current baud rate.
        setParams();
        // Rewinding makes each new connection send the sample from its first character.
        // lastReadTime is left as it is, so the first read after a reconnect measures time from
        // the last read of the previous session, and the 64-byte cap bounds the result.
        offset = 0;
        return true;
    }

    @Override
    protected boolean readDsr() {
        // DSR is always reported as asserted, like CTS.
        return true;
    }

    @Override
    public boolean setParams() {
        // Copies every value from settings.serialSettings into the inherited fields. Of these,
        // only baudRate enters the timing calculations in this class.
        baudRate = settings.serialSettings.getBaudRateValue();
        dataBits = settings.serialSettings.getDataBits();
        parity = settings.serialSettings.getParity();
        stopBits = settings.serialSettings.getStopBits();
        flowControl = settings.serialSettings.getFlowControl();
        return true;
    }

    @Override
    public int doWrite(byte[] data) {
        // An empty array returns 0 at once without sleeping.
        if(data.length != 0) {
            // Simulate a real transfer at given baudrate - delay outgoing data for these packets
            double delay = (double) data.length / (baudRate / 8.0) * 1000;
            // Blocks the calling thread for the time the bytes would take at eight bits each. For
            // example, 64 bytes at 9600 baud give 64/(9600/8.0)*1000 = 53.33 ms, which the cast
            // truncates to 53. SystemClock.sleep keeps waiting through interrupts.
            SystemClock.sleep((int) delay);
        }
        // Every byte is reported as written, because nothing can fail to accept it.
        return data.length;
    }

    /**
     * Returns up to size characters from offset onward and advances offset past them.
     */
    private String readChunk(int size) {
        // Hands out the sample program piece by piece until its end is reached
        if(size <= 0) return "";

        // Offset 5863 is the end mark. Once it is reached, every call returns an empty string
        // until startConnection sets offset back to 0.
        if(offset == 5863) return "";

        // Taken when the last requested index would reach 5863 or beyond. Example: offset 5850
        // with size 20 gives 5850+20-1 = 5869, so the whole remainder from 5850 is returned and
        // offset is pinned at the end mark.
        if(offset + size - 1 >= 5863) {
            String s = gCode.substring(offset);
            offset = 5863;
            return s;
        } else {
            // Example: offset 0 with size 24 returns characters 0 to 23 and leaves offset at 24.
            // An exact fit, such as offset 5840 with size 23, gives 5862 and lands here, ending at
            // 5863 so the next call hits the end check.
            String s = gCode.substring(offset, offset + size);
            offset += size;
            return s;
        }
    }

    @Override
    public String getSettingsWarning() {
        // Returns null because the simulation raises no warning about the chosen settings.
        return null;
    }

    /**
     * Sample text handed out by readChunk. It holds several programs, each starting with a "%MPF"
     * header line. Every line ends with "\r\n" except the last.
     */
    private static final String gCode = "%MPF  10\r\n" +
            "N001 ( VYKONOVA  ZKOUSKA SPRY 40 )\r\n" +
            "N0002 G92 S3000\r\n" +
            "N0005 G54 G90 G71 G94 D2 T2\r\n" +
            "N0010 G0 X42 Z.2 S500 M4 F.15 M8\r\n" +
            "N0015 G96 S130 M7\r\n" +
            "N0020 G1 X0 F.15\r\n" +
            "N0025 G0 G97 X36.4 Z.5\r\n" +
            "N0026 G4 X1\r\n" +
            "N0030 G1 G96 Z-59 S140 F0.17\r\n" +
            "N0035 X38\r\n" +
            "N0040 X40.5 Z-61\r\n" +
            "N0045 G0 Z.5\r\n" +
            "N0050 X31\r\n" +
            "N0055 G1 Z-25\r\n" +
            "N0060 X36.5 Z-28\r\n" +
            "N0065 G0 Z.5\r\n" +
            "N0070 X28\r\n" +
            "N0075 G1 X30.5 Z-25\r\n" +
            "N0080 G2 X36.5 Z-28 B3\r\n" +
            "N0085 G1 X37\r\n" +
            "N0090 G0 G97 Z100\r\n" +
            "N0091 G92 S4500\r\n" +
            "N0095 X0 Z2 S400 M3 D3 T3 M7\r\n" +
            "N0100 G1 G95 Z-7.5 F0.08 M8\r\n" +
            "N0105 G0 Z120\r\n" +
            "N0110 X0 Z2 S800 F0.08 D6 T6 M3 M7\r\n" +
            "N0115 R11=4-3 R22=2 R24=8 R25=10\r\n" +
            "R26=-62 R27=0.2 R28=0.2 L98 P1\r\n" +
            "N0120 G0 Z30\r\n" +
            "N0121 T4 D4 M3 S1000 G0 Z2 M8\r\n" +
            "N0122 G1 F0.1 X13.85\r\n" +
            "N0123 G1 G96 S100 Z-31 F0.1\r\n" +
            "N0124 X13.65\r\n" +
            "N0125 G0 Z100\r\n" +
            "N0126 X30 Z0 F.1 S3000 M4 D5 T5 M7\r\n" +
            "N0130 G1 G96 S200 X8 F0.11\r\n" +
            "N0135 Z0.1 X26.5\r\n" +
            "N0140 X28 Z-1\r\n" +
            "N0145 X27.5 Z0\r\n" +
            "N0150 X30 Z-25\r\n" +
            "N0155 G2 X36 Z-28 B3\r\n" +
            "N0160 G1 X34 Z-27.5\r\n" +
            "N0165 X36 Z-29\r\n" +
            "N0170 Z-43\r\n" +
            "N0175 X34 Z-45\r\n" +
            "N0180 Z-49.5\r\n" +
            "N0185 X36 Z-50.5\r\n" +
            "N0190 Z-54.5\r\n" +
            "N0195 X34 Z-55.5\r\n" +
            "N0200 X36\r\n" +
            "N0205 Z-59\r\n" +
            "N0210 G97 X38\r\n" +
            "N0215 G0 Z150\r\n" +
            "N0220 G95 X0 Z2 S120 M3 D7 T7 M7\r\n" +
            "N0225 G1 Z-28 F.5\r\n" +
            "N0230 Z2 F4\r\n" +
            "N0235 G0 Z30\r\n" +
            "N0240 X45 S500 M4 D10 T10 M7\r\n" +
            "N0245 Z-50\r\n" +
            "N0250 G1 G95 X37 F1\r\n" +
            "N0255 G96 X28 S75 F0.04\r\n" +
            "N0260 G97 X45 F1\r\n" +
            "N0265 G0 Z50\r\n" +
            "N0270 G95 X42 S1500 M3 D8 T8 M7\r\n" +
            "N0275 X38 Z-23\r\n" +
            "N0280 R20=1.5 R21=36 R22=-25 R23=1 R24=-0.92 R25=0.05 R26=3 R27=2\r\n" +
            "R28=7 R29=30 R31=36 R32=-46 L97 P1\r\n" +
            "N0285 G0 Z100\r\n" +
            "N0290 X45 Z-58 S400 D12 T12 M7 M4\r\n" +
            "N0295 G1 X37 F1\r\n" +
            "N296 G92 S2000\r\n" +
            "N0300 G1 G96 X25 S110 F0.05\r\n" +
            "N0305 M75\r\n" +
            "N0315 X8\r\n" +
            "N0320 G0 G97 X45 M9\r\n" +
            "N0325 Z120 M76 M5\r\n" +
            "N0330 X0 D1 T1\r\n" +
            "N0335 G1 G94 Z-58 F1500\r\n" +
            "N0340 M11\r\n" +
            "N342 G4 X1\r\n" +
            "N0345 G1 Z1\r\n" +
            "N0350 M10\r\n" +
            "N0355 G4 X.5\r\n" +
            "N0360 G0 Z100\r\n" +
            "N0365 X80\r\n" +
            "N0366 M99\r\n" +
            "@100 K-0005\r\n" +
            "N0370 M2\r\n" +
            "%MPF  20\r\n" +
            "N0001 ( SPRY - OPAKOVANA PRESNOST ! )\r\n" +
            "N0002 G92 S3000\r\n" +
            "N0005 G54 G90 G71 G94 D2 T2\r\n" +
            "N0010 G0 X42 Z.2 S500 M4 F.15 M7\r\n" +
            "N0015 G1 G96 X0 S130 F.15 M8\r\n" +
            "N0020 G0 G97 X42 Z1\r\n" +
            "N0030 G1 G96 S140 F0.16\r\n" +
            "N0031 G4 X0.5\r\n" +
            "N0032 G92 S4500\r\n" +
            "N0035 R20=21 R21=8 R22=0 R24=0.4 R25=0.15 R26=2.5 R27=42 R29=11\r\n" +
            "R28=0.16 R30=0.15\r\n" +
            "L95 P1\r\n" +
            "N0040 G0 G97 Z150\r\n" +
            "N0050 G95 X0 Z2 S800 M3 D3 T3 M7\r\n" +
            "N0055 G1 Z-5.6 F0.08\r\n" +
            "N0060 G0 Z150\r\n" +
            "N0065 Z2 D6 T6 M7\r\n" +
            "N0070 R22=2 R24=8 R25=10 R26=-51 R27=.2 R28=.2 L98 P1\r\n" +
            "N0075 G0 Z20\r\n" +
            "N0076 G92 S4500\r\n" +
            "N0080 G42 G95 X6 Z2 S3000 M4 D5 T5 M7\r\n" +
            "N0085 G1 G96 S190 F0.11\r\n" +
            "N105 G1 G60 F0.11\r\n" +
            "N106 L22 P1\r\n" +
            "N107 G64 G1 G40 X42 Z-32\r\n" +
            "N0110 G0 G97 X45 Z100\r\n" +
            "N0111 T12 D12 M4 S300 M7 G95\r\n" +
            "N112 G92 S2000\r\n" +
            "N0115 G0 X40 Z-30 F1\r\n" +
            "N113 G1 X40 Z-48.05 F1\r\n" +
            "N116 G1 G96 X33 S110 F0.05\r\n" +
            "N118 X36 F1\r\n" +
            "N120 Z-46.5\r\n" +
            "N123 X33 Z-48 F0.05\r\n" +
            "N124 X20\r\n" +
            "N0125 M75\r\n" +
            "N0135 X9\r\n" +
            "N0140 G0 G97 X45 M9 M76\r\n" +
            "N0145 Z120 M5\r\n" +
            "N0150 X0 M5 D1 T1\r\n" +
            "N0155 G1 G94 Z-48 F1500\r\n" +
            "N0160 M11\r\n" +
            "N0165 G4 X1\r\n" +
            "N0170 G1 Z1\r\n" +
            "N0175 M10\r\n" +
            "N0180 G4 X1\r\n" +
            "N0185 G0 Z150\r\n" +
            "N0190 X100\r\n" +
            "N191 M30\r\n" +
            "%MPF  30\r\n" +
            "N001 ( VYKONOVA  ZKOUSKA SPRY 40 )\r\n" +
            "N0002 G92 S3000\r\n" +
            "N0005 G54 G90 G71 G94 D2 T2\r\n" +
            "N0010 G0 X42 Z.2 S500 M4 F.15 M8\r\n" +
            "N0015 G96 S130 M7\r\n" +
            "N0020 G1 X0 F.15\r\n" +
            "N0025 G0 G97 X36.4 Z.5\r\n" +
            "N0026 G4 X1\r\n" +
            "N0030 G1 G96 Z-59 S140 F0.17\r\n" +
            "N0035 X38\r\n" +
            "N0040 X40.5 Z-61\r\n" +
            "N0045 G0 Z.5\r\n" +
            "N0050 X31\r\n" +
            "N0055 G1 Z-25\r\n" +
            "N0060 X36.5 Z-28\r\n" +
            "N0065 G0 Z.5\r\n" +
            "N0070 X28\r\n" +
            "N0075 G1 X30.5 Z-25\r\n" +
            "N0080 G2 X36.5 Z-28 B3\r\n" +
            "N0085 G1 X37\r\n" +
            "N0090 G0 G97 Z100\r\n" +
            "N0091 G92 S4500\r\n" +
            "N0095 X0 Z2 S400 M3 D3 T3 M7\r\n" +
            "N0100 G1 G95 Z-7.5 F0.08 M8\r\n" +
            "N0105 G0 Z120\r\n" +
            "N0110 X0 Z2 S800 F0.08 D6 T6 M3 M7\r\n" +
            "N0115 R11=4-3 R22=2 R24=8 R25=10\r\n" +
            "R26=-62 R27=0.2 R28=0.2 L98 P1\r\n" +
            "N0120 G0 Z30\r\n" +
            "N0121 T4 D4 M3 S1000 G0 Z2 M8\r\n" +
            "N0122 G1 F0.1 X13.85\r\n" +
            "N0123 G1 G96 S100 Z-31 F0.1\r\n" +
            "N0124 X13.65\r\n" +
            "N0125 G0 Z100\r\n" +
            "N0126 M23 H200 D5 T5 M7\r\n" +
            "N0128 X30 Z0 F.1 S3000 M4\r\n" +
            "N0130 G1 G96 S200 X8 F0.11\r\n" +
            "N0135 Z0.1 X26.5\r\n" +
            "N0140 X28 Z-1\r\n" +
            "N0145 X27.5 Z0\r\n" +
            "N0150 X30 Z-25\r\n" +
            "N0155 G2 X36 Z-28 B3\r\n" +
            "N0160 G1 X34 Z-27.5\r\n" +
            "N0165 X36 Z-29\r\n" +
            "N0170 Z-43\r\n" +
            "N0175 X34 Z-45\r\n" +
            "N0180 Z-49.5\r\n" +
            "N0185 X36 Z-50.5\r\n" +
            "N0190 Z-54.5\r\n" +
            "N0195 X34 Z-55.5\r\n" +
            "N0200 X36\r\n" +
            "N0205 Z-59\r\n" +
            "N0210 G97 X38\r\n" +
            "N0215 G0 Z150\r\n" +
            "N0216 M25\r\n" +
            "N0223 G95 X0 Z2 S120 M3 D7 T7 M7\r\n" +
            "N0225 G1 Z-28 F.5\r\n" +
            "N0230 Z2 F4\r\n" +
            "N0235 G0 Z30\r\n" +
            "N0240 X45 S500 M4 D10 T10 M7\r\n" +
            "N0245 Z-50\r\n" +
            "N0250 G1 G95 X37 F1\r\n" +
            "N0255 G96 X28 S75 F0.04\r\n" +
            "N0260 G97 X45 F1\r\n" +
            "N0265 G0 Z50\r\n" +
            "N0270 G95 X42 S1500 M3 D8 T8 M7\r\n" +
            "N0275 X38 Z-23\r\n" +
            "N0276 M26\r\n" +
            "N0277 M28\r\n" +
            "N0280 R20=1.5 R21=36 R22=-25 R23=1 R24=-0.92 R25=0.05 R26=3 R27=2\r\n" +
            "R28=7 R29=30 R31=36 R32=-46 L97 P1\r\n" +
            "N0281 M29\r\n" +
            "N0282 M27\r\n" +
            "N0285 G0 Z100\r\n" +
            "N0290 X45 Z-58 S400 D12 T12 M7 M4\r\n" +
            "N0295 G1 X37 F1\r\n" +
            "N296 G92 S2000\r\n" +
            "N0300 G1 G96 X25 S110 F0.05\r\n" +
            "N0305 M75\r\n" +
            "N0315 X8\r\n" +
            "N0320 G0 G97 X45 M9\r\n" +
            "N0325 Z120 M76 M5\r\n" +
            "N0330 X0 D1 T1\r\n" +
            "N0335 G1 G94 Z-58 F1500\r\n" +
            "N0340 M11\r\n" +
            "N342 G4 X1\r\n" +
            "N0345 G1 Z1\r\n" +
            "N0350 M10\r\n" +
            "N0355 G4 X.5\r\n" +
            "N0360 G0 Z100\r\n" +
            "N0365 X80\r\n" +
            "N0366 M99\r\n" +
            "@100 K-0002\r\n" +
            "N0370 M30\r\n" +
            "%MPF  40\r\n" +
            "N0001 ( PRED ZAPNUTIM STROJE ZAPNOUT\r\n" +
            "PROGRAMIERTER HALT JA. ZACNE SVITIT OPT)\r\n" +
            "N0005 G1 G54 G90 G94 F3000 X0 Z2\r\n" +
            "N0010 F100 Z0 S250 M3\r\n" +
            "N0015 G95 F0.05 Z-35\r\n" +
            "N0020 M5\r\n" +
            "N0025 Z150 G94 F3000\r\n" +
            "N0026 M01 ( PROGRAMOVATELNY STOP )\r\n" +
            "N0030 M3 S250 Z2\r\n" +
            "N0031 F3000 Z-34\r\n" +
            "N0035 G95 Z-67 F0.05\r\n" +
            "N0040 M5\r\n" +
            "N0045 G94 F3000 Z150\r\n" +
            "NOO5O M30\r\n" +
            "%MPF  60\r\n" +
            "N1 R50=1 R51=6\r\n" +
            "N2 @151 R50 R51 K17\r\n" +
            "N3 G1 G90 G94 F2000 X-6\r\n" +
            "N31 G4 X1\r\n" +
            "N4 G91 X1\r\n" +
            "N5 G4 X10\r\n" +
            "N6 M8\r\n" +
            "N7 M9\r\n" +
            "N8 L61 P23\r\n" +
            "N9 G1 X1\r\n" +
            "N91 G4 X1\r\n" +
            "N10 X-1\r\n" +
            "N11 G4 X1\r\n" +
            "N12 M8\r\n" +
            "N13 M9\r\n" +
            "N14 L62 P23\r\n" +
            "N15 @620 R50\r\n" +
            "N16 @100 K-2\r\n" +
            "N17 M30\r\n" +
            "%MPF  70\r\n" +
            "( SPRY 40 CNC   MERENI OSY Z )\r\n" +
            "N1 R50=1 R51=6 \r\n" +
            "N2 @151 R50 R51 K17 \r\n" +
            "N3 G1 G90 G94 F2000 Z129.5 \r\n" +
            "N310 G4 X2 \r\n" +
            "N4 G91 Z+0.5 \r\n" +
            "N5 G4 X10 \r\n" +
            "N6 M8 \r\n" +
            "N7 M9 \r\n" +
            "N8 L71 P68 \r\n" +
            "N9 G1 Z0.5 \r\n" +
            "N910 G4 X2 \r\n" +
            "N10 Z-0.5 \r\n" +
            "N11 G4 X1 \r\n" +
            "N12 M8 \r\n" +
            "N13 M9 \r\n" +
            "N14 L72 P68 \r\n" +
            "N15 @620 R50 \r\n" +
            "N16 @100 K-2 \r\n" +
            "N17 M30 \r\n" +
            "%MPF  77\r\n" +
            "N0001 ( PROGRAM CELO ) \r\n" +
            "N0005 G92 S4500 \r\n" +
            "N0010 M4 S300 \r\n" +
            "N0015 G96 S200 M7 \r\n" +
            "N0020 G1 X0 F0.1 D5 \r\n" +
            "N0025 M5 M9 \r\n" +
            "N0030 M30 \r\n" +
            "%MPF  99\r\n" +
            "N001 ( POCITANI KUSU SPRY 40 ) \r\n" +
            "N0005 G54 G90 G71 G94 \r\n" +
            "N0105 G0 Z120 \r\n" +
            "N0110 X0 Z2 S800 F0.08 M3 \r\n" +
            "N0335 G1 G94 Z-58 F3000 \r\n" +
            "N0345 G1 Z1 \r\n" +
            "N0360 G0 Z100 \r\n" +
            "N0365 X80 \r\n" +
            "N100 M99 \r\n" +
            "@100 K-0005 \r\n" +
            "N0370 M2";
}
