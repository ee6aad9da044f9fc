/*
 * Backs the file browser list with items from one storage back end: local, FTP or Google Drive.
 * reconfigureStorage picks the back end from settings and also asks for the permissions it needs.
 * Row actions take a list position, look up the item and hand it to the FileSystem. Results come
 * back through the FileSystemListener callbacks, which filter and sort the new list and post a
 * refresh task to the UI thread. currentFolder and writable are set from those callbacks, and
 * currentFolder changes only when a folder listing arrives. The hosting activity must implement
 * FileListCallback, which is told when initialisation ends.
 */
package cz.alvevo.cncdatatransfer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import eltos.simpledialogfragment.color.SimpleColorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class FileListAdapter extends BaseAdapter implements FileSystem.FileSystemListener {

    Activity activity;
    private LayoutInflater inflater;
    FileSystem fileSystem;
    private SwipeRefreshLayout swipeRefresh;
    AppSettings settings;
    FileListCallback callback;

    /**
     * Set from each folder listing and cleared when search results arrive.
     */
    public boolean writable;
    /**
     * The folder whose listing is shown. It is updated only in onFileListLoaded and passed back to
     * the file system for refresh, search, new files and new folders.
     */
    Folder currentFolder;
    /**
     * The rows in display order. getCount treats null as zero rows.
     */
    ArrayList<FileItemBase> items;
    /**
     * The last filter string that filterByName read from settings.
     */
    String searchFilter;

    public enum FileCreationState {
        DISCONNECTED, CANNOT_CREATE_FILE_OR_FOLDER, CAN_CREATE_FILE_OR_FOLDER
    }

    /**
     * attachCallback runs first, so a host without FileListCallback fails before anything else is
     * set up. Purchase limits are applied before reconfigureStorage(false) builds the file system.
     */
    public FileListAdapter(Activity activity, SwipeRefreshLayout swipeRefreshLayout) {
        attachCallback(activity);

        this.activity = activity;
        this.settings = AppSettings.getInstance();

        inflater = LayoutInflater.from(activity);
        swipeRefresh = swipeRefreshLayout;

        PurchaseManager.getInstance().applyLimits(this);
        reconfigureStorage(false);
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it asks for them with
     * request code 7 and returns false, leaving the answer to the activity's permission callback.
     */
    private boolean requestNetworkPermissions() {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        if (!hasPermissions(this.activity, permissions)) {
            ActivityCompat.requestPermissions(this.activity, permissions, 7);
            return false;
        }

        return true;
    }

    /**
     * The account picker is launched with result code 3 whenever no Google Drive email is saved,
     * whether or not the permissions are granted. The return value reflects only the permission
     * state at call time, so a call with missing permissions returns false even if they are
     * granted later.
     */
    private boolean requestDrivePermissions() {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS};
        boolean isAllowed = hasPermissions(this.activity, permissions);
        if (!isAllowed) {
            ActivityCompat.requestPermissions(this.activity, permissions, 8);
        }

        if (this.settings.fileSettings.googleDriveSettings.getEmail().isEmpty()) {
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
            this.activity.startActivityForResult(intent, 3);
        }

        return isAllowed;
    }

    /**
     * Asks with request code 6 when read or write storage access is missing, and returns the state
     * from before the request.
     */
    private boolean requestStoragePermissions() {
        DebugLog.log(this, "checkLocalStoragePermissions: START", true);

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean isAllowed = hasPermissions(this.activity, permissions);
        if (!isAllowed) {
            ActivityCompat.requestPermissions(this.activity, permissions, 6);
        }

        DebugLog.log(this, "checkLocalStoragePermissions: END " + isAllowed, true);
        return isAllowed;
    }

    /**
     * Does nothing unless the host is MainActivity.
     */
    final void clearFileActionPending() {
        if (this.activity instanceof MainActivity){
            ((MainActivity) this.activity).fileActionPending = false;
        }
    }

    /**
     * Each init method replaces fileSystem with a new instance that shares the activity, refresh
     * view and settings and reports back to this adapter.
     */
    private void initFtpFileSystem() {
        this.fileSystem = null;
        this.fileSystem = new FtpFileSystem(this.activity, this.swipeRefresh, this.settings, this);
    }

    private void initGoogleDriveFileSystem() {
        this.fileSystem = null;
        this.fileSystem = new GoogleDriveFileSystem(this.activity, this.swipeRefresh, this.settings, this);
    }

    private void initLocalFileSystem() {
        this.fileSystem = null;
        this.fileSystem = new LocalFileSystem(this.activity, this.swipeRefresh, this.settings, this);
    }

    @Override
    public int getCount() {
     return this.items == null ? 0 : this.items.size();

    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so position is the only identity a row has.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each block below resets the views it may have filled for another
        // item kind. For example, the extension label is hidden for non-files and the star for
        // non-Items. A position past the end returns the view untouched.
        View view = convertView == null ? this.inflater.inflate(R.layout.activity_file_list_item, null) : convertView;
        if (position < this.items.size()) {
            TextView nameTextView = view.findViewById(R.id.nameTextView);
            TextView sizeTextView = view.findViewById(R.id.sizeTextView);
            TextView lastModifiedTextView = view.findViewById(R.id.lastModifiedTextView);
            ImageView icon = view.findViewById(R.id.imageView);
            ImageView starredImageView = view.findViewById(R.id.imageView2);
            TextView fileExtension = view.findViewById(R.id.fileExtension);

            FileItemBase fileItem = this.items.get(position);
            if (fileItem instanceof Folder) {
                Folder folderItem = (Folder) fileItem;
                nameTextView.setText(folderItem.getName());
                icon.setImageResource(R.drawable.ic_folder_24dp);
                icon.setColorFilter(folderItem.getColor(), PorterDuff.Mode.MULTIPLY);
                nameTextView.setTypeface(null, Typeface.BOLD);
                sizeTextView.setText("");
            }

            if (fileItem instanceof FileItem) {
                FileItem file = (FileItem) fileItem;
                nameTextView.setText(file.getName());
                icon.setImageResource(R.drawable.ic_file_24dp);
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                nameTextView.setTypeface(null, Typeface.NORMAL);
                sizeTextView.setText(file.getFormattedSize());
                fileExtension.setText(file.getExtension());

                boolean isEmpty = file.getExtension().isEmpty();
                fileExtension.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            } else {
                fileExtension.setText("");
                fileExtension.setVisibility(View.GONE);
            }

            // This block runs after the Folder and FileItem blocks, so for an item that is also
            // one of those, its name, icon and cleared texts take precedence.
            if (fileItem instanceof ParentFolderItem) {
                ParentFolderItem parentFolderItem = (ParentFolderItem) fileItem;
                nameTextView.setText(parentFolderItem.getDisplayName());
                lastModifiedTextView.setText("");
                sizeTextView.setText("");
                icon.setImageResource(R.drawable.ic_folder_back_24dp);
                // Removes the tint a recycled folder or file row may have left.
                icon.setColorFilter(null);
            }

            if (fileItem instanceof Item) {
                Item item = (Item) fileItem;
                lastModifiedTextView.setText(item.getModifiedText());

                if (item.isStarred()) {
                    starredImageView.setVisibility(View.VISIBLE);
                } else {
                    starredImageView.setVisibility(View.INVISIBLE);
                }
            } else {
                lastModifiedTextView.setText("");
                starredImageView.setVisibility(View.INVISIBLE);
            }

        }

        return view;
    }

    public boolean isLocalStorage() {
        return this.settings.fileSettings.getStorageType() == AppSettings.StorageType.LOCAL;
    }

    public void disconnectStorage() {
        this.fileSystem.ensureConnected();
    }

    /**
     * Asks the file system to list currentFolder again. Nothing happens when there is no file
     * system.
     */
    public void refreshFolder() {
        DebugLog.log(this, "refresh folder", true);
        if (this.fileSystem != null) {
            this.fileSystem.receiveFileList(this.currentFolder);
        }
    }

    public void createNewFile() {
        this.fileSystem.showNewFileDialog(this.currentFolder);
    }

    public void createNewFolder() {
        this.fileSystem.showNewFolderDialog(this.currentFolder);
    }

    /**
     * The FS_FILE extra carries the item to the output screen.
     */
    private void openOutputProgress(FileItem fsFile) {
        Intent intent = new Intent(this.activity, OutputProgressActivity.class);
        intent.putExtra("FS_FILE", fsFile);
        this.activity.startActivity(intent);
    }

    /**
     * currentFolder is not changed here. It changes only when the file system reports the new list
     * through onFileListLoaded. A null folder is passed on as is.
     */
    public void setWorkingFolder(Folder folder) {
        DebugLog.log(this, "Changing current working folder", true);
        if (folder != null) {
            DebugLog.log(this, "Changing current working folder to: " + folder.getFullPath(), false);
        }
        if (this.fileSystem != null) {
            this.fileSystem.receiveFileList(folder);
        }
    }

    public Folder getCurrentFolder() {
        return this.currentFolder;
    }

    /**
     * Acts only when the first row is the parent-folder entry. Its parent folder, even when null,
     * goes to setWorkingFolder. An empty list does nothing.
     */
    public void goToParentFolder() {
        if (!this.isEmpty()) {
            if (getItem(0) instanceof ParentFolderItem) {
                ParentFolderItem parentFolderItem = (ParentFolderItem) this.getItem(0);
                if (parentFolderItem.getParentFolder() != null) {
                    DebugLog.log(this, "fsBack.getParentFolder()", true);
                }
                else{
                    DebugLog.log(this, "fsBack.getParentFolder() fsBack.getParentFolder() == null", true);
                }
                setWorkingFolder(parentFolderItem.getParentFolder());
            } else {
                DebugLog.log(this, "this.getItem(0) is instance of " + this.getItem(0).getClass(), true);
            }
        }
    }

    public boolean isFtpStorage() {
        return this.settings.fileSettings.getStorageType() == AppSettings.StorageType.FTP;
    }

    public boolean isGoogleDriveStorage() {
        DebugLog.log(this, "isFileSystemGoogleDrive START", true);

        return this.settings.fileSettings.getStorageType() == AppSettings.StorageType.GOOGLE_DRIVE;
    }

    /**
     * The row-action methods cast the item at position to the kind they need, so a row of another
     * kind throws ClassCastException. Deletion goes through confirmDelete, so nothing is removed
     * here.
     */
    public void deleteItemAt(int position) {
        Item fileItem = (Item) getItem(position);
        this.fileSystem.confirmDelete(fileItem);
    }

    public void setDefaultFolderAt(int position) {
        // The row must be a Folder. The file system shows its own dialog before changing the
        // default.
        Folder folderItem = (Folder) getItem(position);
        this.fileSystem.showSetDefaultDialog(folderItem);
    }

    /**
     * Throws instead of leaving callback null, so onInitFinished can call it without a check.
     */
    private void attachCallback(Activity activity) {
        if (activity instanceof FileListCallback) {
            this.callback = (FileListCallback) activity;
        } else {
            throw new RuntimeException("FileListCallback not implemented in activity " + activity.getClass().getName());
        }
    }

    // Saves the file: writes back an edited working copy, or creates a new, empty file.
    public void saveFile(FileItem fileItem) {
        this.fileSystem.saveFile(fileItem);
    }

    /**
     * Filters first, then sorts in place with the saved order. Both steps change the list passed
     * in, which onFileListLoaded then hands to its refresh task.
     */
    private void sortItems(ArrayList<FileItemBase> items) {
        if(items == null) {
            return;
        }
        AppSettings.SortOrder sortOrder = this.settings.fileSettings.getSortingOrder();
        filterByName(items);
        Collections.sort(items, new FileSortComparator(this, sortOrder));
    }

    /**
     * With no file system, the list counts as being at the root.
     */
    public boolean isAtRoot() {
        if (this.fileSystem == null) {
            return true;
        } else {
            return this.fileSystem.isRootFolder(this.currentFolder);
        }
    }

    /**
     * Removes each Item row whose name does not contain the filter, ignoring case. Rows that are
     * not Items are always kept. For example, the filter "ab" keeps "CAB.nc" and drops "x.nc". An
     * empty filter keeps every row.
     */
    private void filterByName(ArrayList<FileItemBase> items) {
        this.searchFilter = this.settings.fileSettings.getFilterString();
        if (!this.searchFilter.isEmpty()) {
            Iterator<FileItemBase> iterator = items.iterator();
            while (iterator.hasNext()) {
                FileItemBase next = iterator.next();
                if (next instanceof Item) {
                    if (!((Item) next).getName().toLowerCase().contains(searchFilter.toLowerCase())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void renameItemAt(int position) {
        Item fileItem = (Item) getItem(position);
        this.fileSystem.promptRename(fileItem);
    }

    // Connects the file system and lists its start folder.
    public void connectFileSystem() {
        if (this.fileSystem != null) {
            this.fileSystem.connectFileSystem();
        }
    }

    // Sends the file: loadFile makes a working copy, then the output screen transfers it.
    public void sendFileAt(int position) {
        // The row must be a FileItem.
        FileItem fileItem = (FileItem) getItem(position);
        this.fileSystem.loadFile(fileItem);
    }

    public void copyItemAt(int position) {
        Item folderItem = (Item) getItem(position);
        this.fileSystem.promptCopy(folderItem);
    }

    /**
     * Prefills the current name. The id is cleared before the dialog is shown, so it stays empty
     * even if the user cancels. RenameClickListener handles the entered name.
     */
    void askNewFileName(FileItem fsFile) {
        DebugLog.log(this, "askForNewFileName START", true);
        android.view.LayoutInflater layoutInflaterAndroid = android.view.LayoutInflater.from(this.activity);
        View userInput = layoutInflaterAndroid.inflate(R.layout.prompts, null);
        final EditText editText = userInput.findViewById(R.id.editTextDialogUserInput);
        TextView titleTextView = userInput.findViewById(R.id.titleTextView);
        titleTextView.setText(this.activity.getString(R.string.enter_name_of_new_file));

        editText.setText(fsFile.getName());

        fsFile.setId("");

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.activity);
        builder.setView(userInput);
        builder.setCancelable(true);
        builder.setPositiveButton(this.activity.getString(R.string.ok), new RenameClickListener(this, fsFile, editText)).setNegativeButton(this.activity.getString(R.string.cancel), new FileNameCancelListener(this));
        builder.create().show();
    }

    public void setStarredAt(int position, Boolean starred) {
        Item fileItem = (Item) getItem(position);
        this.fileSystem.setStarred(fileItem, starred);
    }

    public void checkAndSaveFile(FileItem fsFile) {
        this.fileSystem.checkFile(fsFile);
    }

    /**
     * One listener serves all three buttons and receives both the file and the check result.
     */
    void confirmOverwrite(FileItem fsFile, FileSystem.OperationResult result) {
        OverwriteConfirmListener overwriteListener = new OverwriteConfirmListener(this, fsFile, result);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.activity);
        builder.setMessage(this.activity.getString(R.string.overwrite_file, fsFile.getName()));
        builder.setPositiveButton(this.activity.getString(R.string.yes), overwriteListener).setNegativeButton(this.activity.getString(R.string.no), overwriteListener).setNeutralButton(this.activity.getString(R.string.cancel), overwriteListener).show();
    }

    /**
     * There are three separate ifs, but the storage type is one setting, so at most one branch
     * matches. Because of &&, each permission request runs only for the selected type. When a
     * permission is missing, the current file system, possibly of another kind, stays in place.
     */
    public void reconfigureStorage(boolean force) {
        DebugLog.log(this, "setStorageMode START", true);

        if (isLocalStorage() && requestStoragePermissions()) {
            // The file system is rebuilt when there is none, when it has a different class, when
            // hasSettingsChanged() returns true, or when force is set.
            boolean needToInit = (this.fileSystem == null || this.fileSystem.getClass() != LocalFileSystem.class || this.fileSystem.hasSettingsChanged() || force);
            if (needToInit) {
                initLocalFileSystem();
            }
        } if (isFtpStorage() && requestNetworkPermissions()) {
            boolean needToInit = (this.fileSystem == null || this.fileSystem.getClass() != FtpFileSystem.class || this.fileSystem.hasSettingsChanged() || force);
            if (needToInit) {
                initFtpFileSystem();
            }
        } if (isGoogleDriveStorage() && requestDrivePermissions()) {
            boolean needToInit = (this.fileSystem == null || this.fileSystem.getClass() != GoogleDriveFileSystem.class || this.fileSystem.hasSettingsChanged() || force);
            if (needToInit) {
                initGoogleDriveFileSystem();
            }
        }

        DebugLog.log(this, "setStorageMode END", true);
    }

    /**
     * runOnUiThread lets callbacks from any thread show a toast.
     */
    private void showToast(String message) {
        this.activity.runOnUiThread(new ToastRunnable(this, message));
    }

    /**
     * Returns true below Android M, where runtime checks do not apply, and also when context or
     * permissions is null. Otherwise the first permission not granted makes it false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /* UPRAVA SOUBORU */
    private void openEditor(FileItem fileItem, EditFileActivity.AccessMode mode) {
        // The mode travels as the string extra READ_ONLY or READ_WRITE. The editor starts with
        // request code 1, so its result returns to the activity.
        Intent intent = new Intent(this.activity, EditFileActivity.class);
        intent.putExtra("FS_FILE", fileItem);
        if (mode == EditFileActivity.AccessMode.ReadOnly) {
            intent.putExtra("EDITING_MODE", "READ_ONLY");

        } else {
            intent.putExtra("EDITING_MODE", "READ_WRITE");
        }
        this.activity.startActivityForResult(intent, 1);
    }

    /**
     * An empty query reloads the folder normally. Any other query asks for a filtered listing of
     * currentFolder.
     */
    public void searchFiles(String query) {
        DebugLog.log(this, "searchForFileOrFolder", true);

        if (query.isEmpty()) {
            refreshFolder();
        } else {
            if (this.fileSystem != null) {
                this.fileSystem.receiveFileListWithFilter(this.currentFolder, query);
            }
        }
    }

    /**
     * The order is saved to settings before re-sorting, because sortItems reads it from there.
     * Re-sorting also reapplies the name filter to the current rows.
     */
    public void setSortOrder(AppSettings.SortOrder sortOrder) {
        this.settings.fileSettings.setSortingOrder(sortOrder);
        sortItems(this.items);
        notifyDataSetChanged();
    }

    public void updateSortMenu(Menu menu) {
        AppSettings.SortOrder currentSortOrder = this.settings.fileSettings.getSortingOrder();
        menu.findItem(R.id.action_sort_by_name_asc).setChecked(currentSortOrder == AppSettings.SortOrder.NAME_ASC);
        menu.findItem(R.id.action_sort_by_name_desc).setChecked(currentSortOrder == AppSettings.SortOrder.NAME_DESC);
        menu.findItem(R.id.action_sort_by_date_asc).setChecked(currentSortOrder == AppSettings.SortOrder.DATE_ASC);
        menu.findItem(R.id.action_sort_by_date_desc).setChecked(currentSortOrder == AppSettings.SortOrder.DATE_DESC);
    }

    /**
     * The row position travels in the dialog's extra bundle under item_index, and the item's
     * current color is the preset.
     */
    public void showColorPicker(int position) {
        Item folderItem = (Item) getItem(position);

        Bundle bundle = new Bundle();
        bundle.putInt("item_index", position);

        SimpleColorDialog colorDialog = SimpleColorDialog.build();
        colorDialog.title(R.string.pick_a_color).extra(bundle).colorPreset(folderItem.getColor()).allowCustom(true).show((android.support.v4.app.FragmentActivity) this.activity, "dialogTagColor");
    }

    public void setFolderColor(int position, int color) {
        Item folderItem = (Item) getItem(position);
        this.fileSystem.setColor(folderItem, color);
    }

    public void openFileAt(int position, Boolean readWrite) {
        // The row must be a FileItem. The warning setting is multiplied by 1024, so a setting of
        // 500 gives 512000 bytes, and only larger files ask first.
        FileItem fileItem = (FileItem) getItem(position);
        // Files above the configured size limit need a confirmation before opening
        if (fileItem.getSize() > this.settings.viewSettings.getFileSizeWarning() * 1024) {
            OpenLargeFileConfirmListener confirmListener = new OpenLargeFileConfirmListener(this, fileItem, readWrite);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.activity);
            builder.setMessage(this.activity.getString(R.string.really_open, fileItem.getFormattedSize()));
            builder.setPositiveButton(this.activity.getString(R.string.yes), confirmListener).setNegativeButton(this.activity.getString(R.string.no), confirmListener).show();
        } else {
            this.fileSystem.openFile(fileItem, readWrite);
        }

    }

    // Creates the folder once the check found no folder of that name (FolderCheckResultTask).
    public void createFolder(Folder fsFolder) {
        this.fileSystem.createFolder(fsFolder);
    }

    /**
     * Opens the loaded copy in the editor, in the mode that was requested.
     */
    @Override
    public void onFileLoaded(FileItem fsFile, boolean readWrite) {
        if (readWrite) {
            openEditor(fsFile, EditFileActivity.AccessMode.ReadWrite);
        } else {
            openEditor(fsFile, EditFileActivity.AccessMode.ReadOnly);
        }
    }

    @Override
    public void onFileReadyToSend(FileItem fileItem) {
        openOutputProgress(fileItem);
    }

    /**
     * Stores the folder and the writable flag at once, filters and sorts on the calling thread,
     * then hands the same list to RefreshFolderTask on the UI thread.
     */
    @Override
    public void onFileListLoaded(ArrayList<FileItemBase> fileItems, Folder updatedFolder, Handler handler, boolean enableButtons, boolean writable) {
        this.currentFolder = updatedFolder;
        DebugLog.log(this, "onFileListLoaded", true);
        sortItems(fileItems);

        DebugLog.log(this, "fileSytemIsConnected: " + this.fileSystem.isFileSystemConnected(), true);
        this.writable = writable;
        this.activity.runOnUiThread(new RefreshFolderTask(this, fileItems, updatedFolder));
    }

    /**
     * Unlike onFileListLoaded, this leaves currentFolder unchanged and always clears
     * writable.
     */
    @Override
    public void onFileSearched(ArrayList<FileItemBase> fileItems, Folder updatedFolder, Handler handler, boolean enableButtons, String successMessage) {
        DebugLog.log(this, "onFileSearched", true);
        sortItems(fileItems);
        this.writable = false;
        this.activity.runOnUiThread(new RefreshWithMessageTask(this, fileItems, successMessage));
    }

    /**
     * Posts the refresh to the handler passed in, not through runOnUiThread.
     */
    @Override
    public void onDataChanged(Handler handler) {
        DebugLog.log(this, "onDataChange", true);
        handler.post(new RefreshTask(this));
    }

    /**
     * FileCheckResultTask acts on the result on the UI thread.
     */
    @Override
    public void onFileExistsChecked(FileItem fsFile, FileSystem.OperationResult result) {
        DebugLog.log(this, "onAfterCheckFileExist START", true);
        this.activity.runOnUiThread(new FileCheckResultTask(this, result, fsFile));
    }

    /**
     * FolderCheckResultTask acts on the result on the UI thread, and may then call createFolder.
     */
    @Override
    public void onFolderExistsChecked(Folder folder, FileSystem.OperationResult result) {
        DebugLog.log(this, "onAfterCheckFolderExist START", true);
        this.activity.runOnUiThread(new FolderCheckResultTask(this, result, folder));
    }

    @Override
    public void onInitFinished() {
        this.callback.onFileListInitialized();
    }

    /**
     * Logs and toasts every failure. Only a UserRecoverableAuthIOException also starts its
     * recovery intent, with request code 4, whose result goes back to the activity. A null
     * exception gets a generic message.
     */
    @Override
    public void onFailure(Exception e) {
        if (e == null) {
            DebugLog.log(this, "googledrive connFail - UNSPECD 1", true);
            showToast("googledrive connFail - UNSPECD 1");

        } else {
            if (e instanceof UserRecoverableAuthIOException) {
                DebugLog.log(this, "googledrive connFail - has res" + e.getMessage(), true);
                showToast("googledrive connFail - has res" + e.getMessage());
                activity.startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 4);
            } else {
                if (e instanceof GoogleAuthIOException) {
                    DebugLog.log(this, "googledrive connFail - SHA1? " + e.getMessage(), true);
                    showToast("googledrive connFail - SHA1? " + e.getMessage());
                } else {
                    DebugLog.log(this, "googledrive connFail - UNSPECD 2" + e.getMessage(), true);
                    showToast("googledrive connFail - UNSPECD 2" + e.getMessage());
                }
            }
        }
    }

    /**
     * Implemented by the host activity, which attachCallback checks. onInitFinished calls
     * onFileListInitialized.
     */
    interface FileListCallback {
        void showMessage(String message);

        void onFileListInitialized();
    }
}
