package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * FTP-backed file system. Most operations call connect() first and report failure through
 * lastError, where an empty string means no error. Bare names are resolved by the server against
 * its current working directory.
 */
public class FtpFileSystem extends FileSystem {

    private FTPClient client = new FTPClient();
    // Connection settings of the last failed login.
    private String lastUser;
    private String lastPassword;
    private String lastHost;
    private int lastPort;


    FtpFileSystem(Activity activity, SwipeRefreshLayout swipeRefreshLayout, AppSettings settings, FileSystemListener listener) {
        super(activity, swipeRefreshLayout, listener); // Calls the base class constructor
    }


    // Returns true when a new connection has to be made; a live connection is probed with a NOOP.
    private boolean needsNewConnection() {
        if (client.isConnected()) {
            try {
                client.sendNoOp();
            } catch (IOException e) {
                // A failed NOOP marks the session as stale; it is closed, so the caller opens a
                // new connection instead of reusing it.
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Ensures a logged-in session and reuses a live one. Returns false with lastError set on
     * failure. Only a rejected login fills the last* fields; an exception leaves them unchanged,
     * so hasSettingsChanged keeps its previous answer.
     */
    private boolean connect() {
        lastError = "";
        if (needsNewConnection()) {

            DebugLog.log(this, "reconnect", true);
            int port = settings.fileSettings.ftpSettings.getPort();

            try {
                client.connect(InetAddress.getByName(settings.fileSettings.ftpSettings.getHostName()), port);
                if (client.login(settings.fileSettings.ftpSettings.getUserName(), settings.fileSettings.ftpSettings.getPassword())) {
                    // Binary type makes transfers byte for byte, with no line-ending conversion.
                    client.setFileType(FTPClient.BINARY_FILE_TYPE);
                    // In passive mode the client opens each data connection to the server.
                    client.enterLocalPassiveMode();

                } else {
                    lastError = client.getReplyString();
                    DebugLog.log(this, "reconnect lastError: " + lastError, true);
                    // With the rejected settings stored, hasSettingsChanged returns false until at
                    // least one of them is changed.
                    lastUser = settings.fileSettings.ftpSettings.getUserName();
                    lastPassword = settings.fileSettings.ftpSettings.getPassword();
                    lastHost = settings.fileSettings.ftpSettings.getHostName();
                    lastPort = port;
                    // Closed, so the next call logs in again instead of reusing a session that
                    // is not logged in.
                    client.disconnect();

                    return false;
                }
            } catch (Exception e) {
                lastError = e.getMessage();
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    @Override
    protected boolean init() {
        return false;
    }

    // True when the FTP settings differ from those of the last failed login.
    @Override
    public boolean hasSettingsChanged() {

        // User and password compare case-sensitively, the host case-insensitively. Before any
        // failed login the last* strings are null, and equals(null) is false, so this returns true.
        return !settings.fileSettings.ftpSettings.getUserName().equals(lastUser)
                || !settings.fileSettings.ftpSettings.getPassword().equals(lastPassword)
                || !settings.fileSettings.ftpSettings.getHostName().equalsIgnoreCase(lastHost)
                || settings.fileSettings.ftpSettings.getPort() != lastPort;
    }

    @Override
    protected boolean deleteItem(Item item) {

        // Deletes the item on the server. A file is deleted by its bare name; a folder is deleted
        // recursively under its full path. A refused delete or an IOException gives false.
        lastError = "";

        if (connect()) {
            if (item instanceof FileItem) {
                try {
                    if (!client.deleteFile(item.getName())) {
                        lastError = client.getReplyString();
                        return false;
                    }
                } catch (IOException e) {
                    lastError = client.getReplyString();
                    return false;
                }
            } else {
                try {
                    deleteRecursive(item.getFullPath());
                } catch (Exception e) {
                    lastError = client.getReplyString();
                    return false;
                }
            }

            return true;
        }

        return false;

    }

    @Override
    protected boolean createNewFile(FileItem fsFile) {

        lastError = "";

        if (connect()) {
            try {
                // Stores an empty file under the entry's bare name. A refused store or an
                // IOException counts as failure.
                ByteArrayInputStream is = new ByteArrayInputStream("".getBytes());
                if (!client.storeFile(fsFile.getName(), is)) {
                    lastError = client.getReplyString();
                }
                return lastError.isEmpty();
            } catch (IOException e) {

                e.printStackTrace();
                lastError = client.getReplyString();

                return false;
            }
        }
        return false;
    }

    @Override
    protected boolean createNewFolder(final Folder folderInfo) {

        lastError = "";

        if (connect()) {
            try {
                // Creates a directory with the entry's bare name in the current working directory.
                // A refused creation or an IOException counts as failure.
                if (!client.makeDirectory(folderInfo.getName())) {
                    lastError = client.getReplyString();
                }
                return lastError.isEmpty();
            } catch (IOException e) {

                e.printStackTrace();
                lastError = client.getReplyString();

                return false;
            }
        }

        return false;
    }

    @Override
    protected boolean copyItem(final Item item, final String newName) {

        lastError = "";

        // Copies a file on the server: it is downloaded whole into memory, then stored under
        // newName. For a folder, only a message is put in lastError. Returns false when the
        // download failed or the type switch threw.
        if (item instanceof FileItem) {


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                if (!client.retrieveFile(item.getName(), bos)) {
                    lastError = client.getReplyString();
                }
            } catch (IOException e) {
                lastError = client.getReplyString();
            }


            if (!lastError.isEmpty()) {

                return false;
            }


            // The whole file is held in memory, so its size is limited by the heap.
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

            try {
                client.setFileType(FTPClient.BINARY_FILE_TYPE);
            } catch (IOException e) {
                lastError = client.getReplyString();
            }


            if (!lastError.isEmpty()) {

                return false;
            }


            try {
                if (!client.storeFile(newName, bis)) {
                    lastError = client.getReplyString();
                }
            } catch (IOException e) {
                lastError = client.getReplyString();
            }
        }

        if (item instanceof Folder) {
            lastError = "Not implemented yet";
        }

        return true;
    }

    @Override
    protected void applyColor(Item item, int color) {

    }

    @Override
    protected void applyStarred(Item item, Boolean star) {


    }


    @Override
    protected void loadFileToTemp(FileItem fsFile) {


        lastError = "";


        // Downloads the remote file into a new temp file. Only on success does the entry's path
        // point at the temp file; otherwise the path stays as it was and lastError holds the
        // reply.
        if (connect()) {
            File tempFile = createTempFile();
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile))) {


                DebugLog.log(this, "loadFileToTemp " + fsFile.getFullPath(), false);

                if (client.retrieveFile(fsFile.getFullPath(), bos)) {
                    // Closing flushes the buffered bytes before the path is handed out.
                    bos.close();
                    fsFile.setPath(tempFile.getAbsolutePath());
                } else {
                    lastError = client.getReplyString();
                }

            } catch (IOException e) {
                lastError = e.getMessage();
            }
        }

    }

    @Override
    protected boolean saveTempToFile(FileItem fsFile) {

        // Uploads the local file at the entry's path under its bare name. Returns true only when
        // the server accepts the store.
        DebugLog.log(this, "saveTempToFile START", true);

        boolean res = false;
        lastError = "";

        if (connect()) {
            File tempFile = null;

            try {
                DebugLog.log(this, "saveTempToFile fsFile.getTempFilePathAndName() = " + fsFile.getPath(), false);
                tempFile = new File(fsFile.getPath());
                FileInputStream inputStream = new FileInputStream(tempFile);
                DebugLog.log(this, "saveTempToFile 1", true);

                if (client.storeFile(fsFile.getName(), inputStream)) {
                    DebugLog.log(this, "saveTempToFile 2", true);
                    DebugLog.log(this, "saveTempToFile 3", true);
                    res = true;
                } else {
                    lastError = client.getReplyString();
                }
                inputStream.close();

                DebugLog.log(this, "saveTempToFile 4", true);
            } catch (IOException e) {
                lastError = e.getMessage();
            } finally {
                // The local file is deleted only once the upload succeeded; otherwise the edits
                // are kept.
                if (res) {
                    tempFile.delete();
                }
            }
        }

        return res;
    }

    @Override
    public OperationResult checkFolderExists(Folder fsFolder) {

        // True only when the server lists at least one entry for the bare name, so a missing path
        // and an empty folder both give false. The message is always empty.
        lastError = "";

        if (connect()) {
            try {

                boolean result = false;
                FTPFile[] listOfFiles = client.listFiles(fsFolder.getName());

                if (listOfFiles.length > 0) {
                    result = true;
                }

                return new OperationResult(result, "");

            } catch (IOException e) {
                lastError = client.getReplyString();

                return new OperationResult(false, "");
            }
        }

        return new OperationResult(false, "");
    }

    @Override
    public OperationResult checkFileExists(FileItem fsFile) {

        // Same rule as checkFolderExists: a non-empty listing for the bare name means true.
        lastError = "";

        if (connect()) {
            try {

                boolean result = false;
                FTPFile[] listOfFiles = client.listFiles(fsFile.getName());

                if (listOfFiles.length > 0) {
                    result = true;
                }

                return new OperationResult(result, "");

            } catch (IOException e) {
                lastError = client.getReplyString();

                return new OperationResult(false, "");
            }
        }

        return new OperationResult(false, "");
    }

    @Override
    public void ensureConnected() {
        connect();
    }

    @Override
    protected void saveDefaultFolder(Folder folder) {
        // Stored so that connectFileSystem reopens this folder.
        settings.fileSettings.ftpSettings.setDefaultFolder(folder.getFullPath());
    }

    @Override
    public void connectFileSystem() {
        receiveFileList(new Folder(settings.fileSettings.ftpSettings.getDefaultFolder()));
    }


    @Override
    protected boolean renameItem(Item item, String newName) {

        lastError = "";

        if (connect()) {
            if (item instanceof FileItem) {
                try {
                    if (!client.rename(item.getFullPath(), item.getParentPath() + "/" + newName)) {
                        lastError = client.getReplyString();
                        return false;
                    }
                } catch (IOException e) {
                    lastError = client.getReplyString();
                    return false;
                }
            } else {
                try {
                    if (!client.rename(item.getFullPath(), item.getParentPath() + "/" + newName)) {
                        lastError = client.getReplyString();
                        return false;
                    }
                } catch (Exception e) {
                    lastError = client.getReplyString();
                    return false;
                }
            }

            return true;
        }

        return false;
    }


    @Override
    public boolean isRootFolder(final Folder fsFolder) {

        // True only for a null folder, a null or empty name, or "/".
        boolean isRoot = false;

        if (fsFolder == null || fsFolder.getName() == null || fsFolder.getName().equalsIgnoreCase("/") || fsFolder.getName().isEmpty()) {
            isRoot = true;
        }

        return isRoot;
    }

    @Override
    protected FileListing getFileList(Folder folderInfo) {
        // Changes the server's working directory to the folder, so later bare-name operations act
        // inside it. The listing may be partial, with lastError set.
        FileListing innerListing = new FileListing(folderInfo);

        String currentDirectory = "";

        lastError = "";
        // Marked as connected before trying, and set back only when connect() fails.
        setFileSystemConnected(true);


        if (connect()) {

            String directoryPath = folderInfo.getFullPath();

            DebugLog.log(this, "directoryPath: " + directoryPath, false);

            try {
                if (client.changeWorkingDirectory(directoryPath)) {
                    currentDirectory = client.printWorkingDirectory();// current dir
                } else {
                    lastError = client.getReplyString();
                }
            } catch (IOException e) {
                lastError = e.getMessage();
            }
            // Starts empty so a failed listing yields an empty result instead of null.
            FTPFile[] listOfFiles = new FTPFile[0];
            try {
                // The parent link is left out only at "/" or when the working directory is null.
                // If the directory change failed, the value stays "" and a link is still added,
                // but nothing is listed, since the working directory is still the previous one.
                if (currentDirectory != null && !currentDirectory.equalsIgnoreCase("/")) {
                    innerListing.addItem(new ParentFolderItem(folderInfo));
                }
                if (lastError.isEmpty()) {
                    listOfFiles = client.listFiles();
                }
            } catch (IOException e) {
                lastError = e.getMessage();
            }

            // prepare the list of all files/folders inside current directory
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    FileItem fsFile = new FileItem(folderInfo, listOfFiles[i].getName(),
                            "", listOfFiles[i].getTimestamp().getTimeInMillis(), listOfFiles[i].getSize());
                    innerListing.addItem(fsFile);
                } else {
                    innerListing.addItem(new Folder(folderInfo, listOfFiles[i].getName(),
                            "", listOfFiles[i].getTimestamp().getTimeInMillis()));
                }
            }

        } else {
            setFileSystemConnected(false);
        }

        return innerListing;
    }

    /**
     * Depth-first: the children go before the directory itself, since a directory must be empty to
     * be removed. Individual file delete results are ignored; a refused directory removal is
     * thrown as an IOException, like any other IOException.
     */
    private void deleteRecursive(String directoryPath) throws IOException {

        FTPFile[] listOfFiles = client.listFiles(directoryPath);

        if (listOfFiles.length > 0) {

            for (FTPFile listOfFile : listOfFiles) {

                if (listOfFile.isDirectory()) {
                    deleteRecursive(directoryPath + "/" + listOfFile.getName());
                } else {

                    String deletePath = directoryPath + "/" + listOfFile.getName();

                    client.deleteFile(deletePath);
                }

            }

        }

        if (!client.removeDirectory(directoryPath)) {
            throw new IOException(client.getReplyString());
        }

    }

    @Override
    protected ArrayList<FileItemBase> searchFiles(Folder folder, String filter) {
        // Case-insensitive substring match on the names directly in the folder; subfolders are not
        // searched. Empty search text matches every entry. This also changes the working
        // directory.
        ArrayList<FileItemBase> foundItems = new ArrayList<>();
        lastError = "";
        setFileSystemConnected(true);

        if (connect()) {

            String path = folder.getFullPath();

            try {
                if (client.changeWorkingDirectory(path)) {
                    client.printWorkingDirectory();// current dir
                } else {
                    lastError = client.getReplyString();
                }
            } catch (IOException e) {
                lastError = e.getMessage();
            }
            FTPFile[] listOfFiles = new FTPFile[0];
            try {
                // Nothing is searched when the directory change failed.
                if (lastError.isEmpty()) {
                    listOfFiles = client.listFiles();
                }
            } catch (IOException e) {
                lastError = e.getMessage();
            }

            // prepare the list of all files/folders inside current directory
            for (int i = 0; i < listOfFiles.length; i++) {

                if (listOfFiles[i].getName().toLowerCase().contains(filter.toLowerCase())) {
                    if (listOfFiles[i].isFile()) {
                        FileItem fsFile = new FileItem(folder, listOfFiles[i].getName(),
                                "", listOfFiles[i].getTimestamp().getTimeInMillis(), listOfFiles[i].getSize());
                        foundItems.add(fsFile);
                    } else {
                        Folder fsFolder = new Folder(folder, listOfFiles[i].getName(),
                                "", listOfFiles[i].getTimestamp().getTimeInMillis());
                        foundItems.add(fsFolder);
                    }
                }
            }

        } else {
            setFileSystemConnected(false);
        }

        return foundItems;
    }
}
