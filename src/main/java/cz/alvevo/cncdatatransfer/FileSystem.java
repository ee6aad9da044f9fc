/*
 * Base for storage back ends that run each file and folder operation on its own worker thread
 * while a swipe-refresh spinner shows that work is in progress. Every start method first calls
 * beginAsyncTask, which clears lastError, sets taskRunning and turns the spinner on. It then
 * builds a task runnable around a Handler made on the calling thread and starts a new Thread for
 * it. Tasks such as CreateFileTask call the abstract storage methods a subclass supplies.
 * endAsyncTask is the matching closing step: it turns the spinner off and toasts any lastError.
 * Dialog helpers collect names or confirmations and pass them to listener objects that start these
 * operations.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class FileSystem {
    /**
     * Receiver of operation results; the constructor stores it in listener so subclasses and tasks
     * can reach it.
     */
    public interface FileSystemListener {
        void onFileExistsChecked(FileItem file, FileSystem.OperationResult result);

        void onFolderExistsChecked(Folder folderEntry, OperationResult result);

        void onInitFinished();

        void onDataChanged(Handler h);

        void onFileLoaded(FileItem fileEntry, boolean readWrite);

        void onFailure(Exception e);

        void onFileReadyToSend(FileItem file);
        
        void onFileSearched(ArrayList<FileItemBase> fileList, Folder folderEntry, Handler handler, boolean connected, String filter);

        void onFileListLoaded(ArrayList<FileItemBase> fileList, Folder folderEntry, Handler handler, boolean connected, boolean ready);
    }

    protected Activity activity;
    /**
     * Set to true in the constructor; nothing else in this class reads or changes it.
     */
    public boolean ready;
    /**
     * Changed only through setFileSystemConnected, which logs every new value.
     */
    boolean fileSystemConnected;
    /**
     * The AppSettings singleton; CreateFileTask reads fileSettings.isCreatePartProgramList() from
     * it to decide whether to write a ".DIR" description file.
     */
    protected AppSettings settings;
    protected FileSystemListener listener;
    private SwipeRefreshLayout refreshLayout; //shows the progress indicator while a task runs
    /**
     * beginAsyncTask only logs a warning when this is already true, so a second operation still
     * starts and can overlap the first.
     */
    private boolean taskRunning = false; //set to true in beginAsyncTask, check that another one has not been started see also endAsyncTask
    /**
     * An empty string means no error. beginAsyncTask resets it and endAsyncTask toasts it when
     * non-empty. A null value is treated as empty by getLastError.
     */
    protected String lastError = "";


    //constructor
    public FileSystem(Activity activity, SwipeRefreshLayout refreshLayout, FileSystemListener listener) {
        super();
        this.activity = activity;
        this.ready = true;
        this.refreshLayout = refreshLayout;
        // Fetched before initFileSystem so that the init task started on the next line already
        // sees the settings.
        this.settings = AppSettings.getInstance();
        this.listener = listener;
        // Starts the init task at once, so every new instance begins with the spinner on and
        // taskRunning set. The Handler created for it binds to the constructing thread's Looper,
        // so construction needs a thread that has one, such as the UI thread.
        initFileSystem();
    }

    public abstract void connectFileSystem();

    /**
     * Saves or creates a new file or updates existing.
     * @param f saved file
     */
    public void saveFile(FileItem f) {
        DebugLog.log(this, "callCreateFile START", true);
        // CreateFileTask decides at run time what to do. A file with a path is written back from
        // its working copy, plus a ".DIR" description file when enabled. A file without a path is
        // created through createNewFile. Either way the task then posts a reload.
        beginAsyncTask(activity.getString(R.string.saving_file));
        createCreateFileThread(f).start();
    }

    /**
     * Starts loading the given file.
     * @param file file to load
     */
    public void loadFile(FileItem file) {
            // Runs LoadFileForSendTask; openFile shows the same progress message but runs the
            // edit-oriented task.
            beginAsyncTask(activity.getString(R.string.loading_file));
            createLoadFileThread(file).start();
    }

    /**
     * Starts opening the given file.
     * @param file file to open
     * @param readWrite whether the editor opens the file for writing
     */
    public void openFile(FileItem file, Boolean readWrite) {
                // readWrite is passed through unchanged to LoadFileForEditTask.
                beginAsyncTask(activity.getString(R.string.loading_file));
                createOpenFileThread(file, readWrite).start();
    }

    /**
     * Starts checking the given file.
     * @param file file to check
     */
    public void checkFile(FileItem file) {
        beginAsyncTask(activity.getString(R.string.checking_file));
        createCheckFileThread(file).start();
    }

    /**
     * Starts creating the given folder.
     * @param folder folder to create
     */
    public void createFolder(Folder folder) {
        // Reuses the saving_file message that saveFile also shows.
        beginAsyncTask(activity.getString(R.string.saving_file));
        createCreateFolderThread(folder).start();
    }

    /**
     * Starts receiving the list of files in the given folder.
     * @param folder path to list files
     */
    public void receiveFileList(final Folder folder) {
        beginAsyncTask(activity.getString(R.string.receiving_file_list));
        createFileListThread(folder).start();
    }

    /**
     * Starts receiving the list of files in the given folder.
     * @param folder path to list files
     * @param filterString a string to filter the list
     */
    public void receiveFileListWithFilter(final Folder folder, String filterString) {
        // Runs SearchTask with the filter string instead of the plain FileListTask that
        // receiveFileList uses.
        beginAsyncTask(activity.getString(R.string.receiving_file_list));
        createReceiveFileListThread(folder, filterString).start();
    }

    /**
     * Starts checking the given folder.
     *
     * @param folder path to folder to check
     */
    public void checkFolder(final Folder folder) {
        beginAsyncTask(activity.getString(R.string.checking_folder));
        createCheckFolderThread(folder).start();
    }

    /**
     * Starts initializing the filesystem. Called from the constructor.
     */
    public void initFileSystem() {
        // Public, so it can be called again after construction; each call starts a fresh init
        // thread.
        beginAsyncTask(activity.getString(R.string.initializing_file_system));
        createInitFileSystemTaskThread().start();
    }

    protected abstract void saveDefaultFolder(final Folder folder);

    /**
     * File.createTempFile makes a uniquely named empty file in the app's cache directory, with a
     * name beginning "cnc" and ending "temp". If it throws IOException, the stack trace is printed
     * and null is returned, so callers must handle null.
     */
    protected File createTempFile() {
        File file = null;
        File cacheDir = activity.getCacheDir();
        try {
            file = File.createTempFile("cnc", "temp", cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public String getLastError() {
        // Maps a null lastError to "", so callers can call isEmpty() without a null check.
        if (lastError != null)
            return lastError;
        else
            return "";
    }

    /**
     * It touches the refresh spinner and shows a Toast, so it has to run on the UI thread. The
     * error toast is shown before taskRunning is cleared.
     */
    final void endAsyncTask() {
        DebugLog.log(this, "endAsyncTask", true);
        hideWaitDialog();
        if (!getLastError().isEmpty()) {
            showToast(getLastError());
            DebugLog.log(this, "getLastError: " + getLastError(), true);
        }
        taskRunning = false;
    }

    public boolean isFileSystemConnected() {
        DebugLog.log(this, "getFileSystemConnected: " + fileSystemConnected, true);
        return fileSystemConnected;
    }


    /**
     * Storage primitives each back end implements; the boolean ones report success. CreateFileTask
     * calls saveTempToFile and createNewFile from its worker thread, so they must not touch views.
     */
    protected abstract boolean saveTempToFile(FileItem fileEntry);

    public abstract boolean isRootFolder(Folder folderEntry);

    protected abstract void applyStarred(Item fileTarget, Boolean starred);

    protected abstract void applyColor(Item fileTarget, int color);

    protected abstract void loadFileToTemp(FileItem fileEntry);

    protected abstract boolean renameItem(Item source, String newName);

    protected abstract boolean createNewFile(FileItem file);

    protected abstract FileListing getFileList(Folder folderEntry);

    public abstract boolean hasSettingsChanged();

    protected abstract boolean init();

    protected abstract boolean copyItem(Item source, String newName);

    protected abstract boolean deleteItem(Item target);

    protected abstract boolean createNewFolder(Folder folderEntry);

    protected abstract ArrayList<FileItemBase> searchFiles(Folder folder, String filter);

    public abstract void ensureConnected();

    /**
     * Each factory below creates a new Handler on the calling thread. Work the task posts through
     * it therefore runs back on the thread that started the operation. The task is wrapped in a
     * new Thread that is returned unstarted for the caller to start.
     */
    private Thread createInitFileSystemTaskThread() {
        DebugLog.log(this, "createInitFileSystemTaskThread START", true);
        Handler h = new Handler();
        InitFileSystemTask task = new InitFileSystemTask(this, h);
        DebugLog.log(this, "createInitFileSystemTaskThread END", true);
        return new Thread(task);
    }

    private Thread createLoadFileThread(FileItem file) {
        Handler h = new Handler();
        LoadFileForSendTask loadFileTask = new LoadFileForSendTask(this, file, h);
        return new Thread(loadFileTask);
    }

    private Thread createOpenFileThread(FileItem file, Boolean readWrite) {
        Handler h = new Handler();
        LoadFileForEditTask fileTaskRunnable = new LoadFileForEditTask(this, file, h, readWrite);
        return new Thread(fileTaskRunnable);
    }

    /**
     * The rename, copy, delete, star and colour factories are reached only through the matching
     * start methods further down, which call beginAsyncTask first.
     */
    private Thread createRenameTaskThread(Item renameSource, String newName) {
        Handler h = new Handler();
        RenameTask task = new RenameTask(this, renameSource, newName, h);
        return new Thread(task);
    }

    private Thread createCopyTaskThread(Item copySource, String copyTarget) {
        Handler h = new Handler();
        CopyTask task = new CopyTask(this, copySource, copyTarget, h);
        return new Thread(task);
    }

    private Thread createDeleteTaskThread(Item fileTarget) {
        Handler h = new Handler();
        DeleteTask task = new DeleteTask(this, fileTarget, h);
        return new Thread(task);
    }

    private Thread createStarredTaskThread(Item starTarget, Boolean starred) {
        Handler h = new Handler();
        SetStarredTask task = new SetStarredTask(this, starTarget, starred, h);
        return new Thread(task);
    }

    private Thread createColorTaskThread(Item colorTarget, int color) {
        Handler h = new Handler();
        SetColorTask task = new SetColorTask(this, colorTarget, color, h);
        return new Thread(task);
    }

    private Thread createCreateFolderThread(Folder folder) {
        Handler h = new Handler();
        FolderCreateTask task = new FolderCreateTask(this, folder, h);
        return new Thread(task);
    }

    private Thread createFileListThread(Folder folder) {
        DebugLog.log(this, "createGetFileListTaskThread START", true);
        Handler h = new Handler();
        FileListTask task = new FileListTask(this, folder, h);
        return new Thread(task);
    }

    private Thread createReceiveFileListThread(Folder folder, String filter) {
        Handler h = new Handler();
        SearchTask task = new SearchTask(this, folder, filter, h);
        return new Thread(task);
    }

    private Thread createCheckFileThread(FileItem file) {
        Handler h = new Handler();
        CheckFileExistsRunnable task = new CheckFileExistsRunnable(this, file, h);
        return new Thread(task);
    }

    /**
     * Used by saveFile for both new files and existing files.
     */
    private Thread createCreateFileThread(FileItem file) {
        Handler h = new Handler();
        CreateFileTask task = new CreateFileTask(this, file, h);
        return new Thread(task);
    }

    private Thread createCheckFolderThread(Folder folder) {
        Handler h = new Handler();
        CheckFolderExistsTask task = new CheckFolderExistsTask(this, folder, h);
        return new Thread(task);
    }

    /**
     * Package-private, so only classes in this package, such as the input and confirm listeners,
     * can start a copy.
     */
    void startCopy(Item source, String target) {
        beginAsyncTask(activity.getString(R.string.copying_file_or_folder));
        createCopyTaskThread(source, target).start();
    }

    /**
     * setColor simply forwards here, so both entry points show the same progress message.
     */
    public void startSetColor(Item colorTarget, int color) {
        beginAsyncTask(activity.getString(R.string.changing_color));
        createColorTaskThread(colorTarget, color).start();
    }

    void startDelete(Item fileTarget) {
        beginAsyncTask(activity.getString(R.string.deleteing_file_or_folder));
        createDeleteTaskThread(fileTarget).start();
    }

    public void startSetStarred(Item starTarget, Boolean starred) {
        beginAsyncTask(activity.getString(R.string.setting_starred));
        createStarredTaskThread(starTarget, starred).start();
    }

    void startRename(Item source, String newName) {
        beginAsyncTask(activity.getString(R.string.renaming_file_or_folder));
        createRenameTaskThread(source, newName).start();
    }

    /**
     * Runs synchronously on the caller's thread, with no spinner and no taskRunning change, unlike
     * the start methods.
     */
    void setAsDefaultFolder(Folder folder) {
        saveDefaultFolder(folder);
    }


    /**
     * Base for the name-entry dialog listeners. setInputField must be called before the dialog's
     * button can be pressed, otherwise getInputText dereferences a null field; showInputDialog
     * does this for every listener it shows.
     */
    abstract class InputDialogListener implements DialogInterface.OnClickListener {
        EditText inputField;

        public InputDialogListener() {
        }

        public void setInputField(EditText inputField) {
            this.inputField = inputField;
        }

        /**
         * Reads the text when the button is clicked, so edits the user made in the dialog are
         * included.
         */
        public String getInputText() {
            return inputField.getText().toString();
        }
    }

    /**
     * Inflates the prompts layout, pre-fills the input and title, and wires the given listener to
     * the positive button. A dismisser is wired to the negative button. The listener receives the
     * EditText before the dialog is built, so its getInputText works once clicked.
     */
    private void showInputDialog(final String prompt, String defaultText, String button1String, InputDialogListener clickListener) {
        final View inputView = LayoutInflater.from(activity).inflate(R.layout.prompts, null);

        final EditText userInput = inputView.findViewById(R.id.editTextDialogUserInput);
        userInput.setText(defaultText);
        clickListener.setInputField(userInput);
        final TextView titleView = inputView.findViewById(R.id.titleTextView);
        titleView.setText(prompt);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(inputView);
        // Because the dialog is cancelable, the back key or an outside tap closes it without
        // calling either button listener.
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(button1String, clickListener)
                .setNegativeButton(activity.getString(R.string.cancel),
                        new InputDialogDismisser(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showNewFolderDialog(Folder folder) {
        DebugLog.log(this, "showNewFolderDialog: START", true);
        // Starts with an empty name; NewFolderInputListener receives the parent folder for the new
        // folder.
        showInputDialog(
                activity.getString(R.string.enter_name_of_new_folder),
                "",
                activity.getString(R.string.create),
                new NewFolderInputListener(this, folder));
    }

    public void showNewFileDialog(Folder folder) {
        DebugLog.log(this, "showNewFileDialog: START", true);
        showInputDialog(
                activity.getString(R.string.enter_name_of_new_file),
                "",
                activity.getString(R.string.create),
                new NewFileInputListener(this, folder));
    }

    /**
     * The prompt wording depends on whether the item is a FileItem or a folder, and the name field
     * starts empty.
     */
    public void promptCopy(Item item) {
        showInputDialog(
                item instanceof FileItem ? activity.getString(R.string.enter_name_of_new_file) : activity.getString(R.string.enter_name_of_new_folder),
                "",
                activity.getString(R.string.copy_file),
                new CopyInputListener(this, item));
    }

    /**
     * The current name is appended on a new line of the prompt and also pre-filled as the editable
     * text, so a small change needs only a small edit.
     */
    public void promptRename(Item item) {
        showInputDialog(
                item instanceof FileItem
                        ? activity.getString(R.string.enter_new_name_of_file) + "\n" + item.getName()
                        : activity.getString(R.string.enter_new_name_of_folder) + "\n" + item.getName(),
                item.getName(),
                activity.getString(R.string.rename_file),
                new RenameInputListener(this, item));
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Progress is shown through the swipe-refresh spinner set up in the constructor.
     */
    private void showPleaseWaitDialog(final String message) {
        DebugLog.log(this, "showPleaseWaitDialog", true);
        refreshLayout.setRefreshing(true);
    }

    private void hideWaitDialog() {
        DebugLog.log(this, "hidePleaseWaitDialog", true);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Generic two-button confirmation: the positive button runs the given listener, and the
     * negative one goes to ConfirmDialogDismisser.
     */
    private void showConfirmDialog(String message, String ok, DialogInterface.OnClickListener clickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.confirmation));
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, clickListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new ConfirmDialogDismisser(this));
        alertDialog.show();
    }

    /**
     * For a file named "a.nc" the message is the file-delete question, a newline, then "a.nc ?".
     * Confirming hands the item to DeleteItemClickListener.
     */
    public void confirmDelete(Item item) {
        String action = item instanceof FileItem
                ? activity.getString(R.string.are_you_sure_you_want_to_delete_this_file) + "\n" + item.getName() + " ?"
                : activity.getString(R.string.are_you_sure_you_want_to_delete_this_folder) + "\n" + item.getName() + " ?";
        showConfirmDialog(
                action,
                activity.getString(R.string.delete_file),
                new DeleteItemClickListener(this, item));
    }

    /**
     * The shared first step of every background operation. It must run on the UI thread because it
     * toggles the spinner.
     */
    private void beginAsyncTask(String message) {
        DebugLog.log(this, "beginAsyncTask", true);
        // Cleared at the start so that an error left over from an earlier operation is not toasted
        // again at this one's end.
        lastError = "";
        if (taskRunning)
            DebugLog.log(this, "beginAsyncTask WARNING: some other task already running!", true);
        taskRunning = true;
        showPleaseWaitDialog(message);
    }

    public void showSetDefaultDialog(Folder folder) {
        showConfirmDialog(
                activity.getString(R.string.set_as_default_question),
                activity.getString(R.string.ok),
                new SetDefaultFolderClickListener(this, folder));
    }

    /**
     * Holds a success flag and a message, both fixed at construction; it is returned by the
     * synchronous existence checks and passed to the listener's checked callbacks.
     */
    static final class OperationResult {
        private String message;
        private boolean success;

        public OperationResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike checkFolder, which goes through a task
     * thread and the spinner.
     */
    public abstract OperationResult checkFolderExists(Folder folder);

    public abstract OperationResult checkFileExists(FileItem file);

    /**
     * The only setter for fileSystemConnected, so every change is logged.
     */
    protected void setFileSystemConnected(boolean newValue) {
        DebugLog.log(this, "setFileSystemConnected: " + newValue, true);
        this.fileSystemConnected = newValue;
    }

    public void setColor(Item colorTarget, int color) {
        startSetColor(colorTarget, color);
    }

    /**
     * Plain delegate to startSetStarred, which shows the spinner and starts the task thread.
     */
    public void setStarred(Item starTarget, Boolean starred) {
        startSetStarred(starTarget, starred);
    }
}
