/*
 * Main screen of an app that browses files in a storage backend and sends them to, or receives
 * them from, a USB serial device. onCreate loads the shared AppSettings and starts billing. When
 * billing reports ready, onBillingReady creates the FileListAdapter, and the adapter's
 * onFileListInitialized callback then wires the list and buttons and connects the file system.
 * Each onResume starts and binds UsbService, and the Receive and New buttons are redrawn from the
 * USB port state and the adapter's file-creation state. Activity results, permission results and
 * dialog results are routed back into the adapter, mostly as storage reconfiguration or file
 * saves.
 */
package cz.alvevo.cncdatatransfer;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import eltos.simpledialogfragment.SimpleDialog;

/**
 * Serves as the callback target for four sources: purchase events, file-list events, color-dialog
 * results and pull-to-refresh gestures.
 */
public class MainActivity extends AppCompatActivity implements PurchaseManager.PurchaseCallback, FileListAdapter.FileListCallback, SimpleDialog.OnDialogResultListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Holds at most one wait dialog, because showPleaseWaitDialog dismisses the previous one
     * before it creates a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * Singleton taken in onCreate. onActivityResult and onCreateOptionsMenu still null-check it
     * before use.
     */
    private PurchaseManager purchaseUtils;
    /**
     * Kept from onCreateOptionsMenu so billing callbacks can later show or hide the buy item. It
     * is null until the menu has been created.
     */
    private Menu optionsMenu;
    /**
     * True only when onCreate received no saved state, meaning a fresh start rather than a
     * recreation.
     */
    private Boolean firstLaunch;
    /**
     * Assigned in onFileListInitialized, so scrollToTop needs that callback to have run first.
     */
    private ListView fileList;
    /**
     * Stays true until onFileListInitialized has attached the adapter and listeners to the list.
     */
    boolean listLoading = true;
    /**
     * Set by the first back press at the root folder. A second press while it is true exits. A
     * ResetBackPressedTask is posted 2000 ms after it is set.
     */
    boolean backPressedOnce;
    @SuppressWarnings("WeakerAccess")
    AppSettings fileSource;
    @SuppressWarnings("WeakerAccess")
    FileListAdapter fileAdapter;

    // USB connection
    public Boolean fileActionPending = false;
    @SuppressWarnings("WeakerAccess")
    UsbService usbService;

    /**
     * Registered in the first onResume and unregistered in onDestroy.
     */
    private final BroadcastReceiver usbReceiver = new MainUsbEventReceiver(this);
    /**
     * Guards registerUsbReceiver so repeated resumes register the receiver only once.
     */
    private boolean usbReceiverRegistered;
    /**
     * Bound on every resume through startUsbService and unbound in onDestroy.
     */
    private final ServiceConnection usbConnection = new MainUsbServiceConnection(this);

    /**
     * Sends ACTION_SENDTO with a bare mailto: URI, so only email apps match. The address, subject
     * and body come from string resources, and the chooser has no title.
     */
    private void sendSuggestionEmail()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.improvement_suggest_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.improvement_suggest_email_body));

        Intent sendIntent = Intent.createChooser(emailIntent, null);
        startActivity(sendIntent);
    }

    /**
     * Reports whether the device declares the USB host feature, which the Receive button needs
     * unless a dummy chip is connected.
     */
    private boolean isOtgSupported()
    {
        boolean isOtgSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        DebugLog.log(this, "OTG supported: " + isOtgSupported, true);
        return isOtgSupported;
    }

    @SuppressWarnings("WeakerAccess")
    final void showPleaseWaitDialog(String message)
    {
        DebugLog.log(this, "showPleaseWaitDialog", true);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");

        // The message goes on the first line and the wait text on the second.
        progressDialog.setMessage(message + "\n" + getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Implements press-twice-to-exit. The first press only sets the flag and shows a toast. A
     * second press before the delayed task runs calls the default back handling and then finish().
     */
    private void handleBackPressed()
    {
        if (backPressedOnce)
        {
            super.onBackPressed();
            finish();
        }
        else
        {
            backPressedOnce = true;

            Toast.makeText(this, getString(R.string.push_back_button_again_to_exit), Toast.LENGTH_SHORT).show();

            // Runs 2000 ms later on the main thread through a Handler created on this thread.
            new Handler().postDelayed(new ResetBackPressedTask(this), 2000);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private String getAboutText()
    {
        return getString(R.string.about_text, getString(R.string.app_name), "1.1.0.2200", getDeviceInfo(), usbService.getDeviceDescription());
    }

    /**
     * Builds four labelled lines: manufacturer, model, OS release and SDK level. The last line has
     * no trailing newline.
     */
    private String getDeviceInfo()
    {
        String deviceInfo = getString(R.string.android_device_info) + "\n";

        deviceInfo += (getString(R.string.manufacturer) + " " + Build.MANUFACTURER + "\n");
        deviceInfo += (getString(R.string.model) + " " + Build.MODEL + "\n");
        deviceInfo += (getString(R.string.os_version) + " " + Build.VERSION.RELEASE + "\n");
        deviceInfo += (getString(R.string.api_version) + " " + Build.VERSION.SDK_INT);

        return deviceInfo;
    }

    @SuppressWarnings("WeakerAccess")
    final void hidePleaseWaitDialog()
    {
        DebugLog.log(this, "hidePleaseWaitDialog", true);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    @SuppressWarnings("WeakerAccess")
    final void scrollToTop()
    {
        fileList.setSelectionAfterHeaderView();
    }

	@SuppressWarnings("WeakerAccess")
	final void updateReceiveButton()
    {
        Button buttonReceiveData = findViewById(R.id.receiveData);

        // A missing service counts as disconnected, so the button stays disabled before binding
        // completes.
        Boolean usbServiceConnected = usbService == null ? false : usbService.isSerialPortConnected();

        // A connected dummy chip enables the USB path even on devices without OTG host support.
        boolean sendToDummyConnected = usbService != null && usbService.isSerialPortConnected() && usbService.getChipType() == UsbService.ChipType.DUMMY;

        DebugLog.log(this, "setButtonReceiveDataStatus: " + usbServiceConnected, true);

        // Three outcomes: no OTG and no dummy chip gives a disabled "not supported" button;
        // disconnected gives a disabled button with an animated USB icon; connected gives an
        // enabled button only when the listed folder is writable.
        if (isOtgSupported() || sendToDummyConnected)
        {
            // Enabled tracks the connection first. The read-only branch below can disable the
            // button again.
            buttonReceiveData.setEnabled(usbServiceConnected);
            if (usbServiceConnected)
            {
                // Before billing is ready fileAdapter is null, so a connected port still shows the
                // read-only text.
                if (fileAdapter != null && fileAdapter.writable)
                {
                    buttonReceiveData.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    buttonReceiveData.setText(getString(R.string.receive_data));
                    buttonReceiveData.setTextSize(14);
                    // Removes the USB icon that the disconnected state may have set.
                    buttonReceiveData.setCompoundDrawables(null, null, null, null);
                }
                else
                {
                    buttonReceiveData.setBackgroundColor(getResources().getColor(R.color.colorDisabledButton));
                    buttonReceiveData.setTextSize(10);
                    buttonReceiveData.setText(getString(R.string.curent_folder_is_readonly));
                    buttonReceiveData.setEnabled(false);
                }
            }
            else
            {
                buttonReceiveData.setBackgroundColor(getResources().getColor(R.color.colorDisabledButton));
                buttonReceiveData.setTextSize(10);
                buttonReceiveData.setText(getString(R.string.attach_usb_device));

                // The animated icon is only added from Lollipop on. The cast below assumes this
                // drawable is an AnimatedVectorDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                        final double scale = 1.5;

                        Drawable d = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_connect_usb_24dp);
                        // setCompoundDrawables needs explicit bounds. The scale enlarges the icon,
                        // so for example a 48 px intrinsic width becomes 72 px.
                        d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scale), (int) (d.getIntrinsicHeight() * scale));

                        buttonReceiveData.setCompoundDrawables(d, null, null, null);
                        ((AnimatedVectorDrawable) d).start();
                }
            }
        }
        else
        {
            // No USB host support and no dummy chip, so the button stays disabled regardless of
            // connection.
            buttonReceiveData.setEnabled(false);
            buttonReceiveData.setBackgroundColor(getResources().getColor(R.color.colorDisabledButton));
            buttonReceiveData.setTextSize(10);
            buttonReceiveData.setText(getString(R.string.otg_not_supported));
        }
    }

    private void registerUsbReceiver()
    {
        // Called on every resume but registers only once, to match the single unregister in
        // onDestroy.
        if (usbReceiverRegistered)
        {
            return;
        }

        // Listens for the service's own permission, disconnect, no-device, incompatible-device and
        // service-started actions plus the system attach event.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cz.alvevo.cncdatatransfer.USB_PERMISSION_GRANTED");
        filter.addAction("cz.alvevo.cncdatatransfer.NO_USB");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction("cz.alvevo.cncdatatransfer.USB_DISCONNECTED");
        filter.addAction("cz.alvevo.cncdatatransfer.USB_NO_COMPATIBLE_DEVICES_FOUND");
        filter.addAction("cz.alvevo.cncdatatransfer.USB_PERMISSION_NOT_GRANTED");
        filter.addAction("cz.alvevo.cncdatatransfer.ACTION_USB_SERVICE_STARTED");

        registerReceiver(usbReceiver, filter);
        usbReceiverRegistered = true;
    }

    private void showAboutDialog()
    {
        // Shows the device and USB details from getAboutText with a single OK button.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getString(R.string.about));

        alertDialog.setMessage(getAboutText());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DismissClickListener(this));
        alertDialog.show();
    }

    private void showFilterDialog()
    {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);

        View promptView = layoutInflaterAndroid.inflate(R.layout.prompts, null);

        final EditText edit = promptView.findViewById(R.id.editTextDialogUserInput);

        TextView title = promptView.findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.set_filter_string));

        edit.setText(fileSource.fileSettings.getFilterString());

        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setView(promptView);

        // Not cancelable, so the dialog closes only through OK or Cancel.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new FilterConfirmListener(this, edit));
        alert.setNegativeButton(getString(R.string.cancel), new EmptyClickListener(this));

        android.support.v7.app.AlertDialog alertD = alert.create();
        alertD.show();
    }

    private void openHelpPage()
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
        startActivity(browserIntent);
    }

    @SuppressWarnings("WeakerAccess")
    final void createNewFile()
    {
        fileAdapter.createNewFile();
    }

    @SuppressWarnings("WeakerAccess")
    final void createNewFolder()
    {
        fileAdapter.createNewFolder();
    }

    private void rateApp()
    {
        // Tries the store app's market: scheme first.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of this task's back stack. From Lollipop on NEW_DOCUMENT
        // opens it as a separate document; earlier versions use NEW_TASK with CLEAR_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        else
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // When no app handles market: URIs, falls back to the web store page in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void showSearchDialog()
    {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);

        View promptView = layoutInflaterAndroid.inflate(R.layout.prompts, null);

        final EditText edit = promptView.findViewById(R.id.editTextDialogUserInput);

        TextView title = promptView.findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.search_file));

        edit.setText(fileSource.fileSettings.getSearchString());

        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setView(promptView);

        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new SearchConfirmListener(this, edit));
        alert.setNegativeButton(getString(R.string.cancel), new NoOpClickListener(this));

        android.support.v7.app.AlertDialog alertD = alert.create();
        alertD.show();
    }

    private void openSettings()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        DebugLog.log(this, "showSetingsActivity", false);
        startActivityForResult(intent, 5);
    }
    
    /**
     * Request codes used in this activity: 1 deleteFile, 2 openFile (new file from
     * InputProgressActivity), 3 account name, 4 reconfigureStorage, 5 settings, 10 and 11 menu
     * refresh (11 is the testing screen). Codes 6 to 8 arrive through onRequestPermissionsResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Canceled results skip everything except the settings code. Other results go first to the
        // purchase manager, and only results it does not consume reach the request-code checks and
        // super.
        DebugLog.log(this, "onActivityResult: START, requestCode: " + requestCode + ", resultCode: " + resultCode, true);
        if (resultCode != RESULT_CANCELED)
        {
            // handleActivityResult returning true means the billing flow owned this result, so the
            // file and storage handlers do not run.
            if (purchaseUtils == null || !purchaseUtils.handleActivityResult(requestCode, resultCode, data))
            {
                if (requestCode == 1 && resultCode == RESULT_OK)
                {
                    // Code 1 expects the returned intent to carry the edited FileItem under
                    // FS_FILE.
                    FileItem file = (FileItem) data.getSerializableExtra("FS_FILE");

                    fileAdapter.saveFile(file);
                }

                if (requestCode == 2 && resultCode == RESULT_OK)
                {
                    FileItem file = (FileItem) data.getSerializableExtra("FS_FILE");

                    // Code 2 comes from receiveData, so the received file goes through
                    // checkAndSaveFile instead of saveFile.
                    fileAdapter.checkAndSaveFile(file);
                }

                if (requestCode == 4)
                {
                    if (resultCode == RESULT_OK)
                    {
                        fileAdapter.reconfigureStorage(true);
                    }
                    else
                    {
                        DebugLog.log(this, "act result - NO AUTH", true);
                    }
                }

                if (requestCode == 3)
                {
                    // The account picker may return no data or no name. In that case the stored
                    // email and storage setup are left unchanged.
                    if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null)
                    {
                        fileSource.fileSettings.googleDriveSettings.setEmail(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                        fileAdapter.reconfigureStorage(true);
                    }
                }

                // Codes 10 and 11 only rebuild the options menu so purchase and sort state are
                // shown again.
                if (requestCode == 10)
                {
                    invalidateOptionsMenu();
                }

                if (requestCode == 11)
                {
                    invalidateOptionsMenu();
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Checked outside the RESULT_CANCELED test, so leaving settings by any route reconfigures
        // storage.
        if (requestCode == 5)
        {
            fileAdapter.reconfigureStorage(false);

            DebugLog.log(this, "onActivityResult : SETTINGS_ACTIVITY", true);
        }

        DebugLog.log(this, "onActivityResult: END", true);
    }

    @Override
    public void onBackPressed()
    {
        if (fileAdapter == null)
        {
            handleBackPressed();
        }
        else
        {
            if (fileAdapter.isAtRoot())
            {
                handleBackPressed();
            }
            else
            {
                fileAdapter.goToParentFolder();
                scrollToTop();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        ListView listView = findViewById(R.id.fileListView);
        handleContextItem(listView, menuItem);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DebugLog.log(this, "onCreate: START", true);

        // True only when there is no saved state, meaning not a recreation after rotation or
        // process death.
        firstLaunch = savedInstanceState == null;

        fileSource = AppSettings.getInstance();

        setContentView(R.layout.activity_main);

        purchaseUtils = PurchaseManager.getInstance();
        // Billing readiness comes back later through onBillingReady, which is where the file
        // adapter gets created.
        purchaseUtils.startBilling(this);

        updateReceiveButton();
        // This call also refreshes the receive button, so it is drawn twice during onCreate.
        setNewButtonState(FileListAdapter.FileCreationState.DISCONNECTED);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        DebugLog.log(this, "onCreate: END", true);
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        FileItemBase file = (FileItemBase) (fileAdapter.getItem(info.position));
        
        if(file instanceof FileItem)
        {
            getMenuInflater().inflate(R.menu.file_context_menu, menu);

            menu.findItem(R.id.add_star).setVisible(fileSource.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE && !((FileItem) file).isStarred());
            menu.findItem(R.id.remove_star).setVisible(fileSource.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE && ((FileItem) file).isStarred());      
        }

        if(file instanceof Folder)
        {
            getMenuInflater().inflate(R.menu.folder_context_menu, menu);

            menu.findItem(R.id.add_star).setVisible(fileSource.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE && !((Folder) file).isStarred());
            menu.findItem(R.id.remove_star).setVisible(fileSource.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE && ((Folder) file).isStarred());
            menu.findItem(R.id.change_color).setVisible(fileSource.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE);
            // Google Drive folders can change color but not be set as default; other storage types
            // are the reverse.
            menu.findItem(R.id.set_as_default).setVisible(!(fileSource.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE));

            // Copy stays hidden for folders whatever the storage type.
            menu.findItem(R.id.copy).setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        optionsMenu = menu;

        if(purchaseUtils != null)
        {
            DebugLog.log(this, "onCreateOptionsMenu purchaseUtils != null", true);
            optionsMenu.findItem(R.id.buy_unlimited).setVisible(purchaseUtils.isUnlimitedVersionPurchased() == false);
        }

        MenuItem testingMenu = menu.findItem(R.id.testing);
        // The testing entry is always hidden here, though onOptionsItemSelected still handles it.
        testingMenu.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(usbReceiver);

        unbindService(usbConnection);

        if (usbService != null)
        {
            usbService.stopSelf();
        }

        // fileAdapter stays null when billing never reported ready.
        if (fileAdapter != null)
        {
            fileAdapter.isGoogleDriveStorage();
        }

        DebugLog.log(this, "onDestroy", true);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                openSettings();
                return true;

            case R.id.about:
                showAboutDialog();
                return true;

            case R.id.suggest_improvement:
                sendSuggestionEmail();
                return true;

            case R.id.buy_unlimited:
                purchaseUtils.showUpgradePrompt(this);
                return true;

            case R.id.action_filter:
                showFilterDialog();
                return true;

            case R.id.action_search:
                showSearchDialog();
                return true;

            case R.id.web_page:
                openHelpPage();
                return true;

            case R.id.rate_us:
                rateApp();
                return true;

            case R.id.testing:
                Intent intent = new Intent(this, BetaTestingActivity.class);
                // Code 11 makes onActivityResult rebuild the menu when the testing screen returns
                // a non-canceled result.
                startActivityForResult(intent, 11);
                return true;

            case R.id.action_sort_by_name_asc:
                fileAdapter.setSortOrder(AppSettings.SortOrder.NAME_ASC);
                invalidateOptionsMenu();
                return true;

            case R.id.action_sort_by_name_desc:
                fileAdapter.setSortOrder(AppSettings.SortOrder.NAME_DESC);
                invalidateOptionsMenu();
                return true;

            case R.id.action_sort_by_date_asc:
                fileAdapter.setSortOrder(AppSettings.SortOrder.DATE_ASC);
                invalidateOptionsMenu();
                return true;

            case R.id.action_sort_by_date_desc:
                fileAdapter.setSortOrder(AppSettings.SortOrder.DATE_DESC);
                invalidateOptionsMenu();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        DebugLog.log(this, "onPause", true);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        if (fileAdapter != null)
        {
            fileAdapter.updateSortMenu(menu);
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        DebugLog.log(this, "permissions: " + requestCode, true);

        switch (requestCode)
        {
            case 6:
            case 7:
            case 8:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0)
                {
                    boolean permissionGranted = true;

                    // Does not stop at the first denial, but the flag stays false once any entry
                    // is denied.
                    for (int i = 0; i < grantResults.length; i++)
                    {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        {
                            permissionGranted = false;
                        }
                    }

                    if (permissionGranted)
                    {
                        if (fileAdapter != null)
                        {
                            // Storage is reconfigured before it is connected, so the connection
                            // uses the newly permitted setup.
                            fileAdapter.reconfigureStorage(true);
                            fileAdapter.connectFileSystem();
                        }
                        DebugLog.log(this, "permission " + requestCode + " granted", true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DebugLog.log(this, "onResume", true);

        // Runs on every resume. The receiver is registered only the first time. The service is
        // started only when it is not already running, but it is bound every time.
        registerUsbReceiver();

        startUsbService(usbConnection);

        updateReceiveButton();

        // Any file action flagged before leaving the screen is dropped on return.
        fileActionPending = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Stores the filter in shared settings before reloading the current folder.
     */
    void applyFilter(String filter)
    {
        fileSource.fileSettings.setFilterString(filter);
        fileAdapter.refreshFolder();
    }

    @SuppressWarnings("WeakerAccess")
    public void showSearchText(String nameFilter)
    {
        TextView filteringTextView = findViewById(R.id.searchTextView);
        ImageView closeButton = findViewById(R.id.closeSearchImageView);

        if (nameFilter.isEmpty())
        {
            closeButton.setVisibility(View.GONE);
            filteringTextView.setVisibility(View.GONE);
            filteringTextView.setText("");
        }
        else
        {
            filteringTextView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            filteringTextView.setText(getString(R.string.search_results, nameFilter));
        }
    }

    @Override
    public void onBillingReady()
    {
        DebugLog.log(this, "onPurchaseUtilsInitialized START", true);

        fileSource.setProVersion(purchaseUtils);

        setupSwipeRefresh();

        if (optionsMenu != null)
        {
            DebugLog.log(this, "onPurchaseUtilsInitialized optionsMenu != null", true);
            optionsMenu.findItem(R.id.buy_unlimited).setVisible(purchaseUtils.isUnlimitedVersionPurchased() == false);
        }

        DebugLog.log(this, "onPurchaseUtilsInitialized END", true);
    }

    private void setupSwipeRefresh()
    {
        SwipeRefreshLayout swipeLayout = findViewById(R.id.swipeContainer);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);

        fileAdapter = new FileListAdapter(this, swipeLayout);
    }

    void applySearch(String namePart)
    {
        fileSource.fileSettings.setSearchString(namePart);
        fileAdapter.searchFiles(namePart);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFileListInitialized()
    {
        DebugLog.log(this, "onFileListInitialized START", true);

        fileList = findViewById(R.id.fileListView);

        fileList.setOnItemClickListener(new ListItemClickListener(this));
        fileList.setAdapter(fileAdapter);

        registerForContextMenu(fileList);

        Button newFileOrDirectory = findViewById(R.id.newFileOrDirectory);
        newFileOrDirectory.setOnClickListener(new NewFileButtonClickListener(this, newFileOrDirectory));

        ImageView clearFilteringImageView = findViewById(R.id.clearFilterImageView);
        clearFilteringImageView.setOnClickListener(new ClearFilterClickListener(this));

        ImageView closeSearchImageView = findViewById(R.id.closeSearchImageView);
        // Closing a search is handled by a refresh listener.
        closeSearchImageView.setOnClickListener(new RefreshClickListener(this));

        Button receiveData = findViewById(R.id.receiveData);
        receiveData.setOnClickListener(new ReceiveDataClickListener(this));

        fileAdapter.connectFileSystem();
        listLoading = false;

        invalidateOptionsMenu();

        DebugLog.log(this, "onFileListInitialized FINISH", true);
    }

    @SuppressLint("StringFormatInvalid")
    public void showFilterText(String nameFilter)
    {
        TextView filteringTextView = findViewById(R.id.filteringTextView);
        ImageView closeButton = findViewById(R.id.clearFilterImageView);

        if (nameFilter.isEmpty())
        {
            closeButton.setVisibility(View.GONE);
            filteringTextView.setVisibility(View.GONE);
            filteringTextView.setText("");
        }
        else
        {
            filteringTextView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            filteringTextView.setText(getString(R.string.list_is_filtered_to, nameFilter));
        }
    }

    private void setAsDefault(int position)
    {
        fileAdapter.setDefaultFolderAt(position);
    }

    @Override
    public void onUnlimitedPurchased()
    {
        DebugLog.log(this, "onPurchaseUtilsProductPurchased START", true);

        if (optionsMenu != null)
        {
            DebugLog.log(this, "onPurchaseUtilsProductPurchased optionsMenu != null", true);
            optionsMenu.findItem(R.id.buy_unlimited).setVisible(purchaseUtils.isUnlimitedVersionPurchased() == false);
        }

        DebugLog.log(this, "onPurchaseUtilsProductPurchased FINISH", true);
    }

    void sendFileToUsb(int position)
    {
        String error;

        purchaseUtils.applyLimits(fileAdapter);

        if (usbService.isSerialPortConnected())
        {
            error = usbService.getSettingsWarning();

            if (error == null)
            {
                fileAdapter.sendFileAt(position);
            }
            else
            {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.no_usb_device_connected), Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteItem(int position)
    {
        fileAdapter.deleteItemAt(position);
    }

    private void renameItem(int position)
    {
        fileAdapter.renameItemAt(position);
    }

    public void setNewButtonState(FileListAdapter.FileCreationState canCreate)
    {
        DebugLog.log(this, "setEnableButtonNew START", true);

        Button newFileOrDirectory = findViewById(R.id.newFileOrDirectory);

        if (canCreate == FileListAdapter.FileCreationState.CAN_CREATE_FILE_OR_FOLDER)
        {
            newFileOrDirectory.setEnabled(true);
            newFileOrDirectory.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            newFileOrDirectory.setText(getResources().getString(R.string.new_file_or_directory));
            newFileOrDirectory.setTextSize(14);
        }
        else if (canCreate == FileListAdapter.FileCreationState.CANNOT_CREATE_FILE_OR_FOLDER)
        {
            newFileOrDirectory.setEnabled(false);
            newFileOrDirectory.setBackgroundColor(getResources().getColor(R.color.colorDisabledButton));
            newFileOrDirectory.setTextSize(10);
            newFileOrDirectory.setText(getResources().getString(R.string.new_file_or_directory));
        }
        else if (canCreate == FileListAdapter.FileCreationState.DISCONNECTED)
        {
            newFileOrDirectory.setEnabled(false);
            newFileOrDirectory.setBackgroundColor(getResources().getColor(R.color.colorDisabledButton));
            newFileOrDirectory.setTextSize(10);
            newFileOrDirectory.setText(getResources().getString(R.string.filesystem_disconnected));
        }

        updateReceiveButton();
    }

    @Override
    public void onRefresh()
    {
        if (fileAdapter != null)
        {
            fileAdapter.refreshFolder();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setCurrentFolder(String folderPath)
    {
        TextView currentFolder = findViewById(R.id.currentFolder);

        currentFolder.setText(folderPath);
    }

    private void setStarred(int position, Boolean add)
    {
        fileAdapter.setStarredAt(position, add);
    }

    private void copyItem(int position)
    {
        fileAdapter.copyItemAt(position);
    }

    void receiveData(Context context)
    {
        String error;

        purchaseUtils.applyLimits(fileAdapter);

        if (usbService.isSerialPortConnected())
        {
            error = usbService.getSettingsWarning();

            if (error == null)
            {
                Intent intent = new Intent(context, InputProgressActivity.class);
                // Empty name fields and zero sizes mark a new file that the receive screen fills
                // in.
                intent.putExtra("FS_FILE", new FileItem(fileAdapter.getCurrentFolder(), "", "", 0L, 0L));
                startActivityForResult(intent, 2);
            }
            else
            {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(context, getResources().getString(R.string.no_usb_device_connected), Toast.LENGTH_SHORT).show();
        }
    }

    void openItem(int position, Boolean forEditing)
    {
        purchaseUtils.applyLimits(fileAdapter);

        fileAdapter.openFileAt(position, forEditing);
    }

    @Override
    public boolean onResult(String tag, int which, Bundle data)
    {
        if (which == DialogInterface.BUTTON_POSITIVE && "dialogTagColor".equals(tag))
        {
            int color = data.getInt("SimpleColorDialogcolor");
            int item = data.getInt("item_index");
            setItemColor(item, color);

            return true;
        }

        return false;
    }

    private void setItemColor(int position, int color)
    {
        fileAdapter.setFolderColor(position, color);
    }

    private void changeColor(int position)
    {
        fileAdapter.showColorPicker(position);
    }

    private void handleContextItem(ListView listView, MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId())
        {
            case R.id.edit:
                openItem(info.position, true);
                break;

            case R.id.view:
                openItem(info.position, false);
                break;

            case R.id.copy:
                copyItem(info.position);
                break;

            case R.id.rename:
                renameItem(info.position);
                break;

            case R.id.set_as_default:
                setAsDefault(info.position);
                break;

            case R.id.delete:
                deleteItem(info.position);
                break;

            case R.id.sendData:
                sendFileToUsb(info.position);
                break;

            case R.id.add_star:
                setStarred(info.position, true);
                break;

            case R.id.remove_star:
                setStarred(info.position, false);
                break;

            case R.id.change_color:
                changeColor(info.position);
                break;
        }
    }

    private void startUsbService(ServiceConnection serviceConnection)
    {
        DebugLog.log(this, "startUSBService ENTER", true);

        if (!UsbService.running)
        {
            DebugLog.log(this, "startUSBService NOT SERVICE_CONNECTED", true);
            Intent startService = new Intent(this, UsbService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // From Android O on, a service started from the background must be started as a
                // foreground service.
                startForegroundService(startService);
            }
            else
            {
                startService(startService);
            }
        }

        Intent bindingIntent = new Intent(this, UsbService.class);
        // BIND_AUTO_CREATE creates the service for the binding if it is not running.
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        DebugLog.log(this, "startUSBService LEAVE", true);
    }

    @Override
    public void showMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
