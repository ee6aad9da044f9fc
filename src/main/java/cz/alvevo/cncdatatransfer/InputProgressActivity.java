/*
 * Screen that receives a CNC program over the USB serial service and shows incoming lines in a
 * RecyclerView kept pinned to its newest entry. onStart binds UsbService through
 * InputProgressServiceConnection and onStop unbinds it. stopAndExit and onSettingsChanged
 * dereference usbService, so they need the binding to have delivered it first. Stopping drops RTS
 * and DTR and closes the port, then either asks for a file name when the receiving flag is set or
 * finishes with result 0. The two write helpers store bytes in cache-directory temp files and
 * return their paths, or an empty string.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class InputProgressActivity extends AppCompatActivity  implements SerialPortStatus.OnSettingsChangedListener {

    ActionBar actionBar;
    RecyclerView recyclerView;
    LineAdapter lineAdapter;

    byte[] receivedData = new byte[0];
    /**
     * Read from the launching intent's FS_FILE extra in onCreate; getSerializableExtra gives null
     * when the extra is absent.
     */
    FileItem selectedFile;
    UsbService usbService;
    /**
     * Set by onBackPressed on the UI thread; an AtomicBoolean makes the change visible to other
     * threads, such as the one createReceiveThread builds.
     */
    AtomicBoolean stopRequested = new AtomicBoolean(false);

    long startTime = 0;

    Thread receiveThread;


    /**
     *  app settings
     */
    AppSettings settings;

    private PurchaseManager purchaseManager;

    /**
     * A fresh CncProgramFile from onCreate; its display name and extension prefill the file-name
     * dialog.
     */
    CncProgramFile programFile;

    /**
     * Decides the stop path: true leads to the file-name dialog, false to finishing at once.
     * onCreate starts it at false.
     */
    boolean receiving;

    SerialPortStatus serialStatus;


    /**
     * The stop flag is set and stopAndExit runs before the default back handling, and that
     * handling runs only when not receiving, so while receiving the file-name dialog stays up
     * instead of the activity closing.
     */
    @Override
    public void onBackPressed() {
        stopRequested.set(true);
        stopAndExit();

        if (!receiving) {
            super.onBackPressed();
        }
    }

    //------------------------ Lifecycle -----------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_progress);

        /**
         * Выключаем завершение по нажатию вне окна
         */
        setFinishOnTouchOutside(false);

        /**
         * recycler
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.progressRecyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this);

        // Lays items out from the bottom, so the list fills like a log with the newest lines at
        // the lower edge.
        lm.setStackFromEnd(true);

        recyclerView.setLayoutManager(lm);

        lineAdapter = new LineAdapter(this);
        recyclerView.setAdapter(lineAdapter);


        /**
         * init
         */
        selectedFile = (FileItem) getIntent().getSerializableExtra("FS_FILE");
        settings = AppSettings.getInstance();
        purchaseManager = PurchaseManager.getInstance();

        programFile = new CncProgramFile();

        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.receive_data));
        actionBar.setSubtitle(getString(R.string.unknown_name));

        Button stopButton = findViewById(R.id.startStopButton);
        stopButton.setText(getString(R.string.terminate));
        receiving = false;

        stopButton.setOnClickListener(new InputProgressClickListener(this));


        // The status fragment is looked up from the layout and given this activity as its
        // listener, so its settings changes arrive in onSettingsChanged.
        serialStatus = (SerialPortStatus) getSupportFragmentManager().findFragmentById(R.id.fragmentSerialPortStatus);
        serialStatus.setListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow takes the same stop path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with bindService in onStart, so the service stays bound only while the activity is
        // started.
        unbindService(serviceConnection);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        DebugLog.log(this, "onStart", true);
        super.onStart();

        Intent intent = new Intent(this, UsbService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding reaches
        // serviceConnection asynchronously, not before this call returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //--------------------- UI Logic ---------------------------

    final Thread createReceiveThread(){
        //create handler, that will run in main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // The read task gets this activity and the main-looper handler; the thread is returned
        // unstarted, so the caller must call start().
        ReadLoopTask readLoopTask = new ReadLoopTask(this, handler);
        return new Thread(readLoopTask);
    }

    /**
     * The modem lines are cleared and the port closed before the branch, so a file-name dialog
     * shown while receiving appears after the serial link is already shut.
     */
    final void stopAndExit(){
        //clear modem flags for correct stop of device sending
        usbService.setRts(false);
        usbService.setDtr(false);

        usbService.closePort();
        if (receiving){
            showFileNameDialog();
        }else{
            // 0 is the value of Activity.RESULT_CANCELED, so the caller sees a cancelled result.
            setResult(0);
            finish();
        }

    }

    /**
     * Does nothing once the activity is finishing, so no dialog is attached to a window that is
     * going away.
     */
    private void showFileNameDialog(){
        if (!isFinishing()) {
            // Create custom dialog object
            View inputDialogView = LayoutInflater.from(this).inflate(R.layout.prompts, null);
            // Get the input EditText
            EditText input = inputDialogView.findViewById(R.id.editTextDialogUserInput);

            // Join the Title to a TextView
            TextView titleTextView = inputDialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(getString(R.string.enter_name_of_new_file));

            //set file name
            if (receiving) {
                // The field is prefilled only for a non-empty display name; e.g. name PART with
                // extension .nc gives PART.nc with characters 0 to 4 selected, so typing replaces
                // the name and keeps the extension.
                if (!programFile.getDisplayName().isEmpty()) {
                    input.setText(programFile.getDisplayName() + programFile.getExtension());

                    if (programFile.getDisplayName().length() > 0) {
                        input.setSelection(0, programFile.getDisplayName().length());
                    }
                }
            }

            // Build the dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setView(inputDialogView);
            // Not cancelable, so back presses and outside touches do not silently close it; the
            // two buttons and the key listener decide how it ends.
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.ok), new FileNameConfirmListener(this, input));

            alert.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));

            Dialog dialog = alert.create();

            // permit action if keyboard closed by back
            dialog.setOnKeyListener(new BackKeyDismissListener(this));

            //show kb
            try {
                // Requests the soft keyboard together with the dialog; any exception here is
                // swallowed, so the dialog is still shown if the request fails.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } catch (Exception e) {
            }

            dialog.show();

        }

    }


    //~~~~~~~~~~~~~~~~~~~~~~~~~~ Files ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    final private ServiceConnection serviceConnection = new InputProgressServiceConnection(this);

    /**
     * Closing and reopening the port makes new line settings take effect; the status fragment then
     * shows the values the service reports after reopening, not the raw settings.
     */
    @Override
    public void onSettingsChanged() {
        usbService.closePort();
        usbService.openPort();

        //display actual line settings
        serialStatus.showSerialSettings(usbService.getBaudRate(),
                usbService.getParityLabel(),
                usbService.getDataBits(),
                usbService.getStopBitsLabel(),
                usbService.getFlowControlLabel()
                );
    }

    /**
     * Stores the bytes in a new temp file in the app cache directory with prefix cnc and suffix
     * datainput, and returns its absolute path.
     */
    String writeTempFile(byte[] bytes) {
        File cacheDir = this.getCacheDir();
        File mainFile = null;
        FileOutputStream outputStream;

        try {
            mainFile = File.createTempFile("cnc", "datainput", cacheDir);
            outputStream = new FileOutputStream(mainFile);
            // The inner finally closes the stream even when write throws, so the file handle is
            // released before the outer catch logs the error.
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // "" when the file could not be created, as writeListingFile returns on failure.
        return mainFile == null ? "" : mainFile.getAbsolutePath();
    }

    /**
     * Writes a listing only for SIEMENS810T programs with multiple blocks, from the bytes of the
     * programFile argument, which shadows the field of the same name. Any other program gives an
     * empty string, so callers must treat an empty string as no listing.
     */
    String writeListingFile(CncProgramFile programFile){
        String listingPath = "";

        if (programFile.getType() == CncProgramFile.ControllerType.SIEMENS810T && programFile.hasMultipleBlocks()) {
            File cacheDir = this.getCacheDir();
            File mainFile;
            FileOutputStream outputStream;

            try {
                mainFile = File.createTempFile("cnc", "list", cacheDir);
                outputStream = new FileOutputStream(mainFile);
                try {
                    outputStream.write(programFile.toBytes());
                } finally {
                    outputStream.close();
                }
                // Set only after the write and close succeed, so an IOException from any of these
                // steps still returns an empty string.
                listingPath = mainFile.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return listingPath;
    }



}
