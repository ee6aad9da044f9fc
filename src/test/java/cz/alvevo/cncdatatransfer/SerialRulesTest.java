package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the transfer jobs rest on: read timeout, text mode, CTS wait, program name and block detection. */
@RunWith(RobolectricTestRunner.class)
public class SerialRulesTest {

    /** The machine on the line: sends the given chunks, then stays quiet; CTS as set. */
    public static class Machine extends SimulatedTransfer {
        final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
        volatile boolean clearToSend = true;
        volatile long lastDataAt;
        volatile long closedAt;

        Machine(Context context, byte[] data, int chunk) {
            super(context);
            for (int i = 0; i < data.length; i += chunk) {
                chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + chunk)));
            }
        }

        @Override
        public synchronized byte[] readBytes() {
            byte[] b = chunks.poll();
            if (b == null) {
                return new byte[0];
            }
            lastDataAt = System.currentTimeMillis();
            return b;
        }

        @Override
        public boolean close() {
            closedAt = System.currentTimeMillis();
            return true;
        }

        @Override
        protected boolean readCts() {
            return clearToSend;
        }
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void timeoutEndsReceiveTextModeDropsControlBytesAndBlockListIsSaved() throws Exception {
        MainActivity main = UsbTransferTest.launchWithDummy();
        AppSettings settings = AppSettings.getInstance();
        settings.serialSettings.setTimeout(1);
        settings.serialSettings.setTextMode(true);
        settings.fileSettings.setCreatePartProgramList(true);
        String program = "%MPF  10\r\nN1 G0 X1\r\n\u0000\u0013%MPF 100\r\nN2 M2\u0007\r\n";
        Machine machine = new Machine(main, program.getBytes(StandardCharsets.ISO_8859_1), 7);
        main.usbService.serialDriver = machine;

        InputProgressActivity in = UsbTransferTest.openReceive(main);
        // no stop by the user: the screen stops one second after the last data and asks the name
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(machine.closedAt - machine.lastDataAt >= 1000);
        assertEquals("100", in.actionBar.getSubtitle().toString());
        String name = UsbTransferTest.saveReceived(main, in);

        assertEquals("MPF", name);
        File saved = new File(AppHost.storage(), "MPF");
        File list = new File(AppHost.storage(), "MPF.DIR");
        AppHost.waitFor(list::exists);
        assertEquals("%MPF  10\r\nN1 G0 X1\r\n%MPF 100\r\nN2 M2\r\n", read(saved));
        assertEquals("%MPF10\r\n%MPF100\r\n", read(list));
    }

    @Test
    public void sendWaitsWhileClearToSendIsOffAndStopEndsIt() throws Exception {
        Files.write(new File(AppHost.storage(), "P2.MPF").toPath(), "N10 G0 X1\r\n".getBytes(StandardCharsets.US_ASCII));
        MainActivity main = UsbTransferTest.launchWithDummy();
        Machine machine = new Machine(main, new byte[0], 1);
        machine.clearToSend = false;
        main.usbService.serialDriver = machine;
        FileItem file = new FileItem(null, "P2.MPF", "", 0L, 0L);
        file.setPath(new File(AppHost.storage(), "P2.MPF").getPath());
        Intent intent = new Intent(main, OutputProgressActivity.class).putExtra("FS_FILE", file);
        OutputProgressActivity out = Robolectric.buildActivity(OutputProgressActivity.class, intent).setup().get();
        AppHost.waitFor(() -> out.usbService != null);
        Button button = out.findViewById(R.id.startStopButton);

        button.performClick();
        AppHost.settle(700);
        assertEquals(0, out.progressAdapter.getItemCount());
        assertTrue(out.worker.isAlive());
        button.performClick();
        out.worker.join(5000);
        AppHost.settle(50);
        assertFalse(out.sending.get());
        assertEquals(out.getString(R.string.start), button.getText().toString());
        assertEquals(0, out.progressBar.getProgress());
    }

    static CncProgramFile parse(String... chunks) {
        CncProgramFile f = new CncProgramFile();
        String all = "";
        for (String c : chunks) {
            all += c;
            f.parse(all.getBytes(StandardCharsets.US_ASCII));
        }
        return f;
    }

    static void assertProgram(CncProgramFile f, CncProgramFile.ControllerType type, String name, String display, String ext) {
        assertEquals(type, f.getType());
        assertEquals(name, f.getProgramName());
        assertEquals(display, f.getDisplayName());
        assertEquals(ext, f.getExtension());
    }

    @Test
    public void programNameAndBlocksAreDetected() {
        AppHost.freshSettings();
        assertProgram(parse("%_N_SHAFT_MPF\n;$PATH=/_N_MPF_DIR\nN10 G0 X1\n"),
                CncProgramFile.ControllerType.SIEMENS840D, "SHAFT", "SHAFT", ".mpf");
        assertProgram(parse("%\r\nOAB1(PART)\r\nN1 G0\r\n"), CncProgramFile.ControllerType.YASNAC, "AB1", "AB1", ".mpf");
        assertProgram(parse("%\r\n:AB2(PART)\r\nN1 G0\r\n"), CncProgramFile.ControllerType.FANUC, "AB2", "AB2", ".mpf");
        assertProgram(parse("%1234\r\nN1 G0\r\n"), CncProgramFile.ControllerType.PUNCHED_TAPE, "1234", "1234", ".mpf");
        assertProgram(parse("%\r\nO0042(PART)\r\nN1 G0\r\n"), CncProgramFile.ControllerType.PUNCHED_TAPE, "0042", "0042", ".mpf");
        assertProgram(parse("%\n0077\nN1 G0\n"), CncProgramFile.ControllerType.PUNCHED_TAPE, "0077", "0077", ".mpf");
        assertProgram(parse("N10 G0 X1\r\nN20 M30\r\n"), CncProgramFile.ControllerType.UNKNOWN, "", "", ".mpf");

        // 810T: one block keeps its number; several blocks (arriving in pieces) are named MPF with a block list
        CncProgramFile one = parse("%MP", "F  10\r", "\nN1 G0\r\n");
        assertProgram(one, CncProgramFile.ControllerType.SIEMENS810T, "10", "10", ".mpf");
        assertFalse(one.hasMultipleBlocks());
        CncProgramFile many = parse("%MPF  10\r\nN1 G0\r\n%MP", "F 200\r", "\nN2 M2\r\n%MPF1000\r\nN3 M2\r\n", "N4\r\n");
        assertProgram(many, CncProgramFile.ControllerType.SIEMENS810T, "1000", "MPF", "");
        assertEquals("%MPF10\r\n%MPF200\r\n%MPF1000\r\n", new String(many.toBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void longOutputIsSplitAtLineBreaksAndEvery500Characters() {
        Context app = RuntimeEnvironment.getApplication();
        LineAdapter adapter = new LineAdapter(app);
        String b = "b".repeat(600);
        adapter.appendText("a\n" + b);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            LineAdapter.LineHolder h = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(h, i);
            rows.add(h.textView.getText().toString());
        }
        assertEquals(Arrays.asList("a", b.substring(0, 500), b.substring(500)), rows);
    }

    static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(1);
        }
    }

    /** Reads and writes in the same seconds: each rate is the count of its own previous second. */
    @Test
    public void readAndWriteRatesRollOverEachSecond() throws Exception {
        UsbSerialConnection line = new Machine(RuntimeEnvironment.getApplication(), new byte[3], 3) {
            @Override
            public int doWrite(byte[] data) {
                return data.length;
            }
        };
        nextSecond();
        line.read();
        line.write(new byte[5]);
        nextSecond();
        line.read();
        line.write(new byte[1]);
        assertEquals(3f, line.getReadRate(), 0f);
        assertEquals(5f, line.getWriteRate(), 0f);
    }
}
