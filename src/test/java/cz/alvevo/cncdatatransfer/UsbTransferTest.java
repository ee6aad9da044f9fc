/*
 * Drives the USB receive and send screens end to end under Robolectric, mostly through the
 * simulated serial device that the app attaches on its DUMMY_DEVICE_ATTACHED broadcast.
 * Robolectric only records the intents that the main screen starts, so the helpers build the
 * receive or send activity from the recorded intent and hand a result back to the main screen by
 * hand. Work done on background threads or posted to the main looper is awaited with
 * AppHost.waitFor, thread joins, AppHost.settle or idling the main looper before anything is
 * asserted. Tests that leave the receive loop running set its stop flag and join the thread before
 * returning.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

/** Jobs 16-19: send, receive, serial status and quick setup, USB device handling. */
@RunWith(RobolectricTestRunner.class)
public class UsbTransferTest {
    /**
     * Prefix of the app's own broadcast actions; it ends in a dot so an action name can be
     * appended directly.
     */
    static final String PKG = "cz.alvevo.cncdatatransfer.";

    /** A phone with USB host (OTG), the app started, then the simulated device attached as adb would. */
    static MainActivity launchWithDummy() {
        // The USB host feature is declared before launch so that the app sees OTG support when it
        // starts. Without it, the receive button shows the not-supported text, as
        // simulatedDeviceEnablesReceiveWithoutOtg checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        MainActivity main = AppHost.launch().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PKG + "DUMMY_DEVICE_ATTACHED"));
        Button receive = main.findViewById(R.id.receiveData);
        // The attach broadcast is handled asynchronously, so the helper polls until the receive
        // button is enabled, which marks the simulated driver as ready.
        AppHost.waitFor(receive::isEnabled);
        return main;
    }

    /** Receive button: the receive screen as the app starts it, connected to the service. */
    static InputProgressActivity openReceive(MainActivity main) {
        main.findViewById(R.id.receiveData).performClick();
        // The main screen only records the intent it started for a result. Request code 2 is
        // asserted here because saveReceived later relies on Robolectric matching the intent to
        // deliver the result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        InputProgressActivity in = Robolectric.buildActivity(InputProgressActivity.class, started.intent).setup().get();
        // The read thread appears only after setup has run, so the helper waits until the field is
        // set before returning.
        AppHost.waitFor(() -> in.receiveThread != null);
        return in;
    }

    /** Types the keys into the file-name dialog, OK, then the result handed back to the main screen; returns the name. */
    static String saveReceived(MainActivity main, InputProgressActivity in, int... keys) throws Exception {
        // Waits for the read thread to end after the stop click, so every received byte is in
        // place before saving. The 5 second limit keeps a stuck thread from hanging the test.
        in.receiveThread.join(5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editTextDialogUserInput);
        android.view.View decor = dialog.getWindow().getDecorView();
        // The dialog's decor view is given an explicit 480 by 800 size and laid out, so the
        // EditText can take focus and the key events below edit its text.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        input.requestFocus();
        // Each key is sent as a down event followed by an up event, the pair a keyboard produces.
        for (int key : keys) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        String name = input.getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK handler; after that the receive screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(in.isFinishing());
        // receiveResult finds the request code by matching this intent's component against the
        // intents the main screen started for a result. That is how the main screen receives code
        // 2 together with the receive screen's result code and data.
        shadowOf(main).receiveResult(new Intent(in, InputProgressActivity.class), shadowOf(in).getResultCode(),
                shadowOf(in).getResultIntent());
        // Lets the main screen process the result. Saving may still finish later, so callers wait
        // for the file to appear.
        AppHost.idle(main);
        return name;
    }

    /**
     * A LED counts as on only when its ImageView carries a green SRC_IN filter.
     * PorterDuffColorFilter equality compares color and mode, so any other filter, or no filter,
     * gives false.
     */
    static boolean green(android.app.Activity a, int led) {
        return new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN)
                .equals(((ImageView) a.findViewById(led)).getColorFilter());
    }

    @Test
    public void receiveSavesSimulatedProgramInCurrentFolder() throws Exception {
        MainActivity main = launchWithDummy();
        InputProgressActivity in = openReceive(main);
        // incoming lines shown, program name detected in the subtitle
        AppHost.waitFor(() -> "10".equals(String.valueOf(in.actionBar.getSubtitle())) && in.lineAdapter.getItemCount() >= 3);

        in.findViewById(R.id.startStopButton).performClick();
        // The proposed name joins the detected program name 10 with the mpf extension.
        assertEquals("10.mpf", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).getText().toString());
        // the name part is selected: the user types over it
        String name = saveReceived(main, in, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_7);

        assertEquals("p7.mpf", name);
        File saved = new File(AppHost.storage(), name);
        AppHost.waitFor(saved::exists);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // The saved file must equal the received buffer byte for byte, including the CR LF line
        // ends that the next check looks for.
        assertArrayEquals(in.receivedData, bytes);
        assertTrue(new String(bytes, StandardCharsets.US_ASCII).startsWith("%MPF  10\r\nN001 ( VYKONOVA"));
    }

    /** The text the transfer screen's log shows, read through its adapter. */
    static String shownLog(OutputProgressActivity out) {
        // Rows are joined with a newline between them and none after the last row.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < out.progressAdapter.getItemCount(); i++) {
            // Each row is rendered by creating and binding a fresh view holder, the way the
            // RecyclerView would, and its text is read from the holder.
            LineAdapter.LineHolder h = out.progressAdapter.onCreateViewHolder(out.progressList, 0);
            out.progressAdapter.onBindViewHolder(h, i);
            sb.append(i == 0 ? "" : "\n").append(h.textView.getText());
        }
        return sb.toString();
    }

    @Test
    public void sendTransfersEveryByteToTheDevice() throws Exception {
        // The log text built by shownLog must equal this program exactly, so the screen shows
        // precisely what was read from the file.
        String text = "%\r\nO0001 (SEND)\r\nN10 G0 X1\r\nN20 M30\r\n";
        Files.write(new File(AppHost.storage(), "P1.MPF").toPath(), text.getBytes(StandardCharsets.US_ASCII));
        MainActivity main = launchWithDummy();
        ListView list = main.findViewById(R.id.fileListView);
        // The menu info points at position 0, which the next line checks is P1.MPF. RoboMenuItem
        // carries no menu info of its own, so getMenuInfo is overridden to return it.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        assertEquals("P1.MPF", ((Item) list.getAdapter().getItem(0)).getName());
        main.onContextItemSelected(new RoboMenuItem(R.id.sendData) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        AppHost.idle(main);
        // Sending starts its screen without asking for a result, unlike receiving, so the intent
        // comes from the plain list of started activities.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OutputProgressActivity.class.getName(), intent.getComponent().getClassName());
        OutputProgressActivity out = Robolectric.buildActivity(OutputProgressActivity.class, intent).setup().get();
        // The send screen binds to the USB service asynchronously, so the test waits for the
        // service before clicking start.
        AppHost.waitFor(() -> out.usbService != null);
        Button button = out.findViewById(R.id.startStopButton);

        button.performClick();
        // Right after the click the button offers Stop, which shows that the transfer runs on the
        // worker thread rather than inside the click.
        assertEquals(out.getString(R.string.stop), button.getText().toString());
        // Waits up to 10 seconds for the worker to finish. settle then lets updates posted from
        // the worker reach the main thread before the progress bar, percent text and button text
        // are read.
        out.worker.join(10000);
        AppHost.settle(50);
        assertEquals(100, out.progressBar.getProgress());
        assertEquals(out.getString(R.string.percent, 100), out.percentText.getText().toString());
        assertEquals(out.getString(R.string.reupload), button.getText().toString());
        assertEquals(text, shownLog(out));
    }

    @Test
    public void statusPanelShowsLineAndQuickSetupChangesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // Fresh settings with 9600 baud are stored and the main screen is relaunched, so the
        // screen starts from these values and not from settings left by an earlier test.
        AppHost.freshSettings().serialSettings.setBaudRate(9600);
        MainActivity main = AppHost.relaunch().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PKG + "DUMMY_DEVICE_ATTACHED"));
        AppHost.waitFor(main.findViewById(R.id.receiveData)::isEnabled);
        InputProgressActivity in = openReceive(main);
        // unpaid: 9600 was brought down to 300 before receiving
        assertEquals("300", ((TextView) in.findViewById(R.id.textViewBaudRate)).getText().toString());
        assertEquals(in.getString(R.string.parity_even), ((TextView) in.findViewById(R.id.textViewParity)).getText().toString());
        assertEquals("7", ((TextView) in.findViewById(R.id.textViewDataBits)).getText().toString());
        assertEquals("2", ((TextView) in.findViewById(R.id.textViewStopBits)).getText().toString());
        assertEquals(in.getString(R.string.rtscts), ((TextView) in.findViewById(R.id.textViewFlowControl)).getText().toString());
        // LEDs and the receive rate follow the line
        AppHost.waitFor(() -> green(in, R.id.imageViewCTS) && green(in, R.id.imageViewDSR) && green(in, R.id.imageViewRTS)
                && green(in, R.id.imageViewDTR) && ((TextView) in.findViewById(R.id.textViewRXSpeed)).getText().toString().endsWith("/s"));

        // The image button opens the quick setup dialog, which has one spinner for each line
        // parameter.
        in.findViewById(R.id.imageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner baud = dialog.findViewById(R.id.baudrateSpinner);
        Spinner parity = dialog.findViewById(R.id.paritySpinner);
        Spinner data = dialog.findViewById(R.id.databitsSpinner);
        Spinner stop = dialog.findViewById(R.id.stopbitsSpinner);
        // The baud spinner offers a single entry, so the quick setup cannot raise the rate above
        // 300.
        assertEquals(1, baud.getCount());
        // Spinner positions index these value arrays. Stored settings are checked by turning the
        // selected positions into values, and new choices are made by finding each value's
        // position with indexOf.
        String[] parities = in.getResources().getStringArray(R.array.pref_parity_values);
        String[] dataBits = in.getResources().getStringArray(R.array.pref_data_bits_values);
        String[] stopBits = in.getResources().getStringArray(R.array.pref_stop_bits_values);
        // opened on the stored values
        assertEquals("EVEN", parities[parity.getSelectedItemPosition()]);
        assertEquals("7", dataBits[data.getSelectedItemPosition()]);
        assertEquals("2", stopBits[stop.getSelectedItemPosition()]);
        parity.setSelection(Arrays.asList(parities).indexOf("NONE"));
        data.setSelection(Arrays.asList(dataBits).indexOf("8"));
        stop.setSelection(Arrays.asList(stopBits).indexOf("1"));
        // OK saves the choices; idling the main looper lets the panel refresh before the settings
        // and labels are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppSettings.SerialSettings s = AppSettings.getInstance().serialSettings;
        // The baud rate stays 300 because only parity, data bits and stop bits were changed.
        assertEquals("300", s.getBaudRate());
        assertEquals(AppSettings.Parity.NONE, s.getParity());
        assertEquals(8, s.getDataBits());
        assertEquals(1, s.getStopBits());
        assertEquals("300", ((TextView) in.findViewById(R.id.textViewBaudRate)).getText().toString());
        assertEquals(in.getString(R.string.parity_none), ((TextView) in.findViewById(R.id.textViewParity)).getText().toString());
        assertEquals("8", ((TextView) in.findViewById(R.id.textViewDataBits)).getText().toString());
        assertEquals("1", ((TextView) in.findViewById(R.id.textViewStopBits)).getText().toString());
        // Stops the read loop and joins it, so the thread ends before the test does.
        in.stopRequested.set(true);
        in.receiveThread.join(5000);
    }

    /** A USB device as the system lists it. */
    static UsbDevice device(int vendorId, int productId) {
        // The device path ends in the decimal vendor id, so devices from different vendors get
        // different names. The serial reader stub returns the same serial that was given to the
        // builder.
        return new UsbDevice.Builder("/dev/bus/usb/001/" + vendorId, vendorId, productId, 255, 0, 0, "Maker", "Adapter",
                "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }

    @Test
    public void simulatedDeviceEnablesReceiveWithoutOtg() throws Exception {
        MainActivity main = AppHost.launch().get();
        Button receive = main.findViewById(R.id.receiveData);
        // Without the USB host feature the receive button shows the not-supported text at launch.
        // The simulated device enables it anyway, which shows that the dummy device does not
        // depend on OTG.
        assertEquals(main.getString(R.string.otg_not_supported), receive.getText().toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PKG + "DUMMY_DEVICE_ATTACHED"));
        AppHost.waitFor(receive::isEnabled);
        assertEquals(main.getString(R.string.receive_data), receive.getText().toString());
    }

    @Test
    public void devicesGetTheirDriverAndDetachResetsReceive() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        MainActivity main = AppHost.launch().get();
        UsbService service = main.usbService;
        Button receive = main.findViewById(R.id.receiveData);
        assertFalse(receive.isEnabled());
        // The shadow decides which devices the system lists and whether the app holds permission
        // for each one.
        ShadowUsbManager usb = shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE));

        // the simulated device: attach, detach
        app.sendBroadcast(new Intent(PKG + "DUMMY_DEVICE_ATTACHED"));
        AppHost.waitFor(receive::isEnabled);
        // The simulated device installs SimulatedTransfer as the service's serial driver.
        assertTrue(service.serialDriver instanceof SimulatedTransfer);
        app.sendBroadcast(new Intent(PKG + "DUMMY_DEVICE_DETACHED"));
        AppHost.waitFor(() -> !receive.isEnabled());
        assertEquals(main.getString(R.string.usb_device_disconnected), ShadowToast.getTextOfLatestToast());

        // Each row pairs a vendor id and a product id with the driver class that the service must
        // choose for that device.
        Object[][] chips = {{0x067B, 0x2303, Pl2303Driver.class}, {0x0403, 0x6001, FtdiBinaryDriver.class},
                {0x1A86, 0x7523, Ch340Port.class}, {0x10C4, 0xEA60, Cp2102SerialPort.class}};
        for (Object[] chip : chips) {
            UsbDevice d = device((Integer) chip[0], (Integer) chip[1]);
            // The device is first listed without permission. The attach broadcast stores it in the
            // service, and the driver is checked only after the USB_PERMISSION grant below.
            usb.addOrUpdateUsbDevice(d, false);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
            // Idling the main looper delivers the attach broadcast, so usbDevice is set by the
            // time of the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(d, service.usbDevice);
            // the user grants the permission the app asked for
            usb.addOrUpdateUsbDevice(d, true);
            app.sendBroadcast(new Intent(PKG + "USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, d)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            AppHost.waitFor(receive::isEnabled);
            assertEquals(chip[2], service.serialDriver.getClass());
            assertEquals(main.getString(R.string.usb_device_ready), ShadowToast.getTextOfLatestToast());

            // The device is removed from the list and its detach broadcast is sent, which disables
            // the receive button again before the next chip.
            usb.removeUsbDevice(d);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
            AppHost.waitFor(() -> !receive.isEnabled());
            assertEquals(main.getString(R.string.usb_device_disconnected), ShadowToast.getTextOfLatestToast());
        }

        // permission refused, then a device no driver supports
        UsbDevice d = device(0x10C4, 0xEA60);
        usb.addOrUpdateUsbDevice(d, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        app.sendBroadcast(new Intent(PKG + "USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, d)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        // A refused permission changes no button, so there is nothing to poll. The test waits a
        // fixed 100 ms before reading the toast and checking that receive stays disabled.
        AppHost.settle(100);
        assertEquals(main.getString(R.string.usb_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertFalse(receive.isEnabled());
        usb.removeUsbDevice(d);
        // A vendor and product pair that is not in the chip table gets the not-supported toast and
        // leaves receive disabled, even though permission is held.
        UsbDevice other = device(0x1234, 0x5678);
        usb.addOrUpdateUsbDevice(other, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        AppHost.settle(100);
        assertEquals(main.getString(R.string.usb_device_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(receive.isEnabled());

        // the notification's Terminate action goes to NotificationActionReceiver
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(main.getString(R.string.terminate), n.actions[0].title.toString());
        Intent close = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("ACTION_CLOSE", close.getAction());
        assertEquals(NotificationActionReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(close, 0).get(0).activityInfo.name);
        assertNotNull(n.contentIntent);
        // the notification's channel lets it show
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up with the package name as its id. Importance LOW, rather than
        // NONE, keeps the notification visible.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(app.getPackageName()).getImportance());
    }

    /** The send screen for a file holding the text, as the app starts it. */
    static ActivityController<OutputProgressActivity> sendScreen(MainActivity main, String text) throws Exception {
        File f = new File(AppHost.storage(), "P3.MPF");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        // Only the name and path are filled in; the other fields are empty or zero. The send
        // screen gets the item as the FS_FILE extra, with its path pointing at the file just
        // written.
        FileItem file = new FileItem(null, f.getName(), "", 0L, 0L);
        file.setPath(f.getPath());
        return Robolectric.buildActivity(OutputProgressActivity.class,
                new Intent(main, OutputProgressActivity.class).putExtra("FS_FILE", file)).setup();
    }

    @Test
    public void sendScreenRaisesDtrAndThePanelShowsIt() throws Exception {
        MainActivity main = launchWithDummy();
        OutputProgressActivity out = sendScreen(main, "N1\r\n").get();
        AppHost.waitFor(() -> out.usbService != null);
        // Opening the send screen raises DTR and leaves RTS low on the driver. updateFromService
        // is called directly to copy those signals into the panel's LEDs.
        assertTrue(out.usbService.serialDriver.isDtrEnabled());
        assertFalse(out.usbService.serialDriver.isRtsEnabled());
        out.serialPortStatus.updateFromService(out.usbService);
        assertTrue(green(out, R.id.imageViewDTR));
        assertFalse(green(out, R.id.imageViewRTS));
    }

    /** A dialog over a progress screen pauses it without stopping it; the screen stays bound to the service. */
    @Test
    public void progressScreensStayBoundOverPauseAndResume() throws Exception {
        MainActivity main = launchWithDummy();
        main.findViewById(R.id.receiveData).performClick();
        Intent receive = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<InputProgressActivity> in = Robolectric.buildActivity(InputProgressActivity.class, receive).setup();
        AppHost.waitFor(() -> in.get().receiveThread != null);
        for (ActivityController<?> screen : Arrays.asList(in, sendScreen(main, "N1\r\n"))) {
            // The bound connections are counted before pause and resume are cycled twice. An equal
            // count afterwards shows that a pause neither unbinds the service nor binds it a
            // second time.
            int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
            screen.pause().resume().pause().resume();
            assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        }
        // back from another app: the receive screen binds again and keeps its one read thread
        Thread reader = in.get().receiveThread;
        // A full stop and restart must bind again but reuse the existing read thread; assertSame
        // fails if a second thread was started.
        in.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(reader, in.get().receiveThread);
        // Stops and joins the read loop so it does not outlive the test.
        in.get().stopRequested.set(true);
        in.get().receiveThread.join(5000);
    }

    /** The cache folder cannot take the received program: OK still closes the receive screen. */
    @Test
    public void receiveOkWithUnwritableCacheClosesTheScreen() throws Exception {
        MainActivity main = launchWithDummy();
        InputProgressActivity in = openReceive(main);
        AppHost.waitFor(() -> in.lineAdapter.getItemCount() >= 3);
        in.findViewById(R.id.startStopButton).performClick();
        // Waits for the read thread to end before the cache is changed.
        in.receiveThread.join(5000);
        File cache = in.getCacheDir();
        // The cache folder is replaced by a plain file of the same name, so nothing can be written
        // under it when OK saves.
        org.apache.commons.io.FileUtils.deleteDirectory(cache);
        assertTrue(cache.createNewFile());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(in.isFinishing());
        // Besides finishing, the screen still reports RESULT_OK to the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
    }
}
