/*
 * Shows the progress of sending one file over the serial port. onCreate reads the whole file named
 * by the "FS_FILE" extra into fileBytes, then wires up the progress list, the start/stop button
 * and the SerialPortStatus fragment. onStart binds UsbService through
 * OutputProgressServiceConnection, and onStop unbinds it. TransferToggleClickListener and the
 * TransferThread built by createWorkerThread both receive this activity, which gives them the
 * sending and cancelled flags, fileBytes, startTime and the views. When the fragment reports saved
 * settings, the port is reopened so that they take effect.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutputProgressActivity extends android.support.v7.app.AppCompatActivity
        implements SerialPortStatus.OnSettingsChangedListener {
    private final ServiceConnection serviceConnection = new OutputProgressServiceConnection(this);
    String TAG = "OutputProgressActivity";
    UsbService usbService;
    SerialPortStatus serialPortStatus;
    byte[] fileBytes;
    /**
     * AtomicBoolean lets the UI thread and the worker thread from createWorkerThread read and set
     * these flags without a lock.
     */
    AtomicBoolean sending = new AtomicBoolean(false);
    AtomicBoolean cancelled = new AtomicBoolean(false);
    long startTime = 0L;
    ProgressBar progressBar;
    TextView percentText;
    LineAdapter progressAdapter;
    RecyclerView progressList;
    Button startStopButton;
    Thread worker;
    private AppSettings prefs;
    private PurchaseManager settingsHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_progress);
        // Touching outside the window does not finish the activity, which matters when it is shown
        // with a dialog theme.
        setFinishOnTouchOutside(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressList = findViewById(R.id.progressRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest lines at the bottom and in view as the list
        // grows.
        llm.setStackFromEnd(true);

        progressList.setLayoutManager(llm);

        progressAdapter = new LineAdapter(this);
        progressList.setAdapter(progressAdapter);

        // "FS_FILE" must hold a FileItem. The whole file is read into memory here, before the
        // progress views are looked up.
        FileItem file = (FileItem) getIntent().getSerializableExtra("FS_FILE");
        prefs = AppSettings.getInstance();
        settingsHelper = PurchaseManager.getInstance();
        fileBytes = readFileBytes(file.getPath());
        progressBar = findViewById(R.id.progressBar);
        percentText = findViewById(R.id.numericPercent);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.send_data));

        actionBar.setSubtitle(file.getName());

        startStopButton = findViewById(R.id.startStopButton);
        startStopButton.setOnClickListener(new TransferToggleClickListener(this));

        // The fragment comes from this layout and must be present. Registering this activity as
        // its listener makes every saved setting reopen the port.
        serialPortStatus = (SerialPortStatus) getSupportFragmentManager().findFragmentById(R.id.fragmentSerialPortStatus);
        serialPortStatus.setListener(this);
    }

    final Thread createWorkerThread() {
        // The handler is bound to the main looper, so work posted from the worker thread runs on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The thread is only created here and not started; the caller must start it.
        return new Thread(
                new TransferThread(
                        this,
                        handler));
    }

    @Override
    public void onDestroy() {
        // RTS and DTR are lowered before the port is closed, so the connected device sees both
        // control lines drop when the screen goes away.
        logDebug("onDestroy");
        usbService.setRts(false);
        usbService.setDtr(false);
        usbService.closePort();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding here pairs with the bind in onStart, so each visible period holds one binding.
        unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bind to usb service, start it if need be
        bindService(new Intent(this, UsbService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sizes the array from File.length() cast to int and fills it with a single read call. On a
     * missing file or a read error the stack trace is printed and the array is still returned at
     * its full length.
     */
    private byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        byte[] b = new byte[(int) file.length()];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            try {
                buf.read(b, 0, b.length);
            } finally {
                buf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    final void logDebug(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void onSettingsChanged() {
        usbService.closePort();
        usbService.openPort();
        serialPortStatus.showSerialSettings(
                usbService.getBaudRate(),
                usbService.getParityLabel(),
                usbService.getDataBits(),
                usbService.getStopBitsLabel(),
                usbService.getFlowControlLabel());
    }
}
