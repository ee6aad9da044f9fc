/*
 * Carries out listing, search, create, copy, rename, delete and edit operations on the device's
 * local storage with java.io.File, locating each item by its parent path plus name. getFileList
 * builds a FileListing for a folder, falling back to the external storage root when the path is
 * null or unreadable. Editing works on a temporary copy: loadFileToTemp points the item at the
 * copy and saveTempToFile writes it back. Most operations clear the inherited lastError first and
 * fill it with an exception message on failure, and connectFileSystem reopens the folder that
 * saveDefaultFolder stored.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class LocalFileSystem extends FileSystem {

    /**
     * Local storage needs no connection step, so the file system is marked ready right away.
     */
    public LocalFileSystem(Activity activity, SwipeRefreshLayout swiperefresh, AppSettings settings, FileSystemListener listener)
    {
        super(activity, swiperefresh, listener);
        DebugLog.log(this,"FileUtilsLocal: START", true);
        ready = true;
        DebugLog.log(this,"FileUtilsLocal: START", true);

    }

    /**
     * Files are removed with a single delete; any other item goes through deleteRecursive so a
     * folder's contents go first. The result is false when the final delete fails.
     */
    @Override
    protected boolean deleteItem(Item item) {
        if(item instanceof FileItem){
            File file = new File(item.getParentPath(), item.getName());
            return file.delete();
        }
        else return deleteRecursive(new File(item.getParentPath(), item.getName()));
    }

    /**
     * The new name stays in the same parent folder; the result is whatever File.renameTo reports,
     * so a failed rename returns false without setting lastError.
     */
    @Override
    protected boolean renameItem(Item item, String newName) {
        File input = new File(item.getParentPath(), item.getName());
        File output = new File(item.getParentPath(), newName);
        return input.renameTo(output);
    }

    /**
     * Makes sure an empty file with the item's name exists: an existing file is truncated to zero
     * bytes and a missing one is created. Returns false, with the message in lastError, only when
     * an IOException occurs.
     */
    @Override
    protected boolean createNewFile(FileItem fileItem) {
        DebugLog.log(this,"createNewFile START", true);
        lastError = "";
        File newfile = new File(fileItem.getParentPath(), fileItem.getName());

        if(newfile.exists()){
            try {
                // Opening with append false truncates the existing contents; writing an empty
                // string leaves a zero-length file.
                FileWriter writer = new FileWriter(newfile, false);
                writer.write("");
                writer.close();
            } catch (IOException e) {
                DebugLog.log(this,"createNewFile: " + e.getMessage(), true);
                lastError = e.getMessage();
                return false;
            }
        }
        else
        {
            try {
                newfile.createNewFile();
                // A newly created file is handed to the media scanner so other apps can see it.
                MediaScannerConnection.scanFile(activity, new String[]{ newfile.getAbsolutePath() }, null, null);
            } catch (IOException e) {
                DebugLog.log(this,"createNewFile: " + e.getMessage(), true);
                lastError = e.getMessage();
                return false;
            }
        }
        DebugLog.log(this,"createNewFile END", true);
        return true;
    }

    @Override
    protected void loadFileToTemp(FileItem fileItem) {
        lastError = "";
        File sourceFile = new File(fileItem.getParentPath(), fileItem.getName());
        // Edits happen on a copy in a temporary file. Only when the copy succeeds is the item's
        // path switched to it, and saveTempToFile later writes it back to the real location.
        File destinationFile = createTempFile();
        // When the copy fails the item keeps its original path and lastError holds the copy error.
        if (copyFile(sourceFile, destinationFile)) {
            fileItem.setPath(destinationFile.getAbsolutePath());
        }
    }

    @Override
    protected boolean saveTempToFile(FileItem fileItem) {
        // Writes the working copy (getPath) back over the item's real location (getFullPath),
        // reversing the copy made in loadFileToTemp.
        File exportFile = new File(fileItem.getPath());
        File destinationFile = new File(fileItem.getFullPath());
        return copyFile(exportFile, destinationFile);
    }

    /**
     * Only existence is tested, so a folder at the file's path also counts as found; the message
     * is always empty.
     */
    @Override
    public OperationResult checkFileExists(FileItem fileItem) {
        File workingFolder = new File(fileItem.getFullPath());
        if(workingFolder.exists()) return new OperationResult(true ,  "");
        return new OperationResult(false,  "");
    }

    @Override
    public OperationResult checkFolderExists(Folder folder) {
        File workingFolder = new File(folder.getFullPath());
        if (workingFolder.exists()) {
            return new OperationResult(true,  "");
        }
        else {
            return new OperationResult(false,  "");
        }
    }

    @Override
    protected ArrayList<FileItemBase> searchFiles(Folder directory, String filter) {
        ArrayList<FileItemBase> list = new ArrayList<>();
        File folder = new File(directory.getFullPath());
        try {
            // Searches recursively with a case-insensitive substring match on the name, so an
            // empty filter matches everything. Every file hit is attached to the folder it was
            // found in, so actions on it reach the real file.
            for (File file : FileUtils.listFiles(folder, null, true)) {
                if (file.getName().toLowerCase().contains(filter.toLowerCase()) == false) continue;
                if (file.isDirectory()) {
                    list.add(new Folder(directory, file.getName(), "", file.lastModified()));
                }
                if (!file.isFile()) continue;
                list.add(new FileItem(new Folder(file.getParent()), file.getName(), "", file.lastModified(), file.length()));
            }
        } catch (Exception exception) {
            // On any exception the hits gathered so far are returned and the exception message is
            // kept in lastError.
            lastError = exception.getMessage();
        }
        return list;
    }

    /**
     * An exact string comparison with the external storage path, so a path differing only in a
     * trailing slash or letter case does not count as the root.
     */
    @Override
    public boolean isRootFolder(Folder folder)
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath().equals(folder.getFullPath());
    }

    /**
     * Stores the full path that connectFileSystem reads back on the next connect.
     */
    @Override
    protected void saveDefaultFolder(Folder directory) {
        settings.fileSettings.localSettings.setLocalFolder(directory.getFullPath());
    }

    /**
     * Deletes children depth-first, then the target itself. listFiles returns null for a plain
     * file or an unreadable directory, which then gets a single delete. Results of the child
     * deletes are ignored, so the returned value is just the final delete, which fails if anything
     * inside could not be removed or the path did not exist.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return fileOrDirectory.delete();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Builds the listing in stages: resolve the folder, fall back to the external storage root if
     * the path is unusable, add a parent entry when not at a root, then add one entry per child.
     * The listing's folder is replaced on fallback, so children are attached to the folder
     * actually read.
     */
    @Override
    protected FileListing getFileList(Folder directory) {

        DebugLog.log(this, "getFileList: START", true);
        DebugLog.log(this, "getFileList: currentFolder: " + directory.describe(), false);
        DebugLog.log(this, "getFileList: currentFolder: " + directory.getFullPath(), false);
        FileListing fl = new FileListing(directory);
        lastError = "";
        // Local storage always counts as connected, which keeps the new-file button out of the
        // disconnected state.
        setFileSystemConnected(true);
        File currentDirectory = null;
        boolean defaultFolder = false;
        try {
            // The File constructor throws when the path is null; any exception here switches to
            // the external storage root.
            currentDirectory = new File(directory.getFullPath());
        }
        catch(Exception e)
        {
            defaultFolder = true;
        }
        if(defaultFolder)
        {
            try {
                currentDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                fl.setFolder(new Folder(currentDirectory.getAbsolutePath()));
            }
            catch(Exception e)
            {
                lastError = e.getMessage();
                return fl;
            }
        }

        if(currentDirectory == null){
            return fl;
        }

        // An unreadable folder is swapped for the external storage root instead of reporting an
        // error.
        if(currentDirectory.canRead() == false) {
            currentDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            fl.setFolder(new Folder(currentDirectory.getAbsolutePath()));
        }

        // No parent entry is shown at the external storage root (compared ignoring case) or at a
        // filesystem root such as /.
        if(currentDirectory != null && currentDirectory.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) == false) {
            if (currentDirectory.getParentFile() == null) {
                DebugLog.log(this, currentDirectory.getAbsolutePath() + " is a root dir", false);
            } else {
                fl.addItem(new ParentFolderItem(directory));
                DebugLog.log(this, "getFileList: FsBack " + directory.describe(), false);
            }

        }

        // A folder that does not exist ends the listing with an error message, keeping a parent
        // entry if one was added.
        if(currentDirectory.exists()==false || currentDirectory.canRead() == false) {
            lastError = "You can't read " + currentDirectory.getAbsolutePath();
            return fl;
        }
        else {
            File[] files = currentDirectory.listFiles();
            // listFiles returns null on an I/O error; the listing is then returned without an
            // error message.
            if(files == null){
                return fl;
            }
            // Children keep the order listFiles gives, and each is attached to fl.getFolder(), the
            // folder that was actually read.
            for(int i =0;i<files.length;i++){
                if (files[i].isDirectory() == false) {
                    fl.addItem(new FileItem(fl.getFolder(), files[i].getName(), "", files[i].lastModified(), files[i].length()));
                } else{
                    fl.addItem(new Folder(fl.getFolder(), files[i].getName(), "", files[i].lastModified()));
                }
            }

            DebugLog.log(this,"getFileList: "+ fl.getFolder().getFullPath(), false);
            DebugLog.log(this,"getFileList: END", true);
            return fl;

        }
    }

    @Override
    public void ensureConnected() {

    }

    /**
     * Local items carry no color or star, so these calls have no effect here.
     */
    @Override
    protected void applyColor(Item item, int color) {
    }

    @Override
    protected void applyStarred(Item item, Boolean star) {
    }

    /**
     * Local storage needs no set-up, so there is nothing to initialize.
     */
    @Override
    protected boolean init() { return false;}

    @Override
    public boolean hasSettingsChanged() {
        return false;
    }

    /**
     * Copies a file to a new name in the same folder using channel transfers. Only FileItem
     * entries are copied; for any other item nothing happens and the result is true.
     */
    @Override
    protected boolean copyItem(Item item, String newName) {
        lastError = "";
        if(item instanceof FileItem){
            File sourceFile = new File(item.getParentPath(), item.getName());
            File destinationFile = new File(item.getParentPath(), newName);
            // Copying a file onto itself would truncate it before reading, so it is left as it is.
            if (destinationFile.equals(sourceFile)) return true;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(sourceFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                lastError = e.getMessage();
                return false;
            }
            FileOutputStream fos = null;
            try {
                // Creating the output stream creates the destination or truncates an existing one.
                fos = new FileOutputStream(destinationFile);
                FileChannel src = fis.getChannel();
                FileChannel dst = fos.getChannel();
                // transferTo may move fewer bytes than asked, so it is called until all are copied.
                long copied = 0;
                while (copied < src.size()) {
                    copied += src.transferTo(copied, src.size() - copied, dst);
                }
                fis.close();
                fos.close();

            } catch (FileNotFoundException e) {
                lastError = e.getMessage();
                return false;
            } catch (IOException e) {
                lastError = e.getMessage();
                return false;
            } finally {
                try {
                    fis.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }

    @Override
    public void connectFileSystem() {
        DebugLog.log(this,"changeToDefaultDirectory: START", true);
        // Opens the last stored path, which saveDefaultFolder stores.
        Folder directory = new Folder(settings.fileSettings.localSettings.getLocalFolder());
        DebugLog.log(this,"changeToDefaultDirectory: " + settings.fileSettings.localSettings.getLocalFolder() + " xxx "+ directory.getFullPath(), false);
        receiveFileList(directory);
    }

    /**
     * mkdirs also creates any missing parent folders; a path that already exists counts as success
     * without any check that it is a folder.
     */
    @Override
    protected boolean createNewFolder(Folder folder) {
        lastError = "";
        File workingFolder = new File(folder.getParentPath(), folder.getName());
        if(workingFolder.exists()==false)
        {
            return workingFolder.mkdirs();
        }
        return true;
    }

    /**
     * Streams src into dst through a 1024-byte buffer; a 2500-byte file takes reads of 1024, 1024
     * and 452 bytes before read returns -1. The result is true only when every write and the
     * closing of both streams succeed, and lastError holds the last failure message.
     */
    public boolean copyFile(File src, File dst) {
        lastError = "";
        FileInputStream in;
        try {
            in = new FileInputStream(src);
        } catch (IOException ex) {
            lastError = ex.getMessage();
            return false;
        }
        boolean res = false;
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                res = true;
            } catch (IOException ex) {
                lastError = ex.getMessage();
            } finally {
                // A failure to close the output escapes to the outer catch and turns the result
                // false.
                out.close();
            }

            try {
                // Any exception from the media scanner is swallowed so it cannot change the copy's
                // result.
                MediaScannerConnection.scanFile(activity, new String[]{dst.getAbsolutePath()}, null, null);
            } catch (Exception e) {

            }
        } catch (IOException ex) {
            lastError = ex.getMessage();
            res = false;
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                lastError = ex.getMessage();
                res = false;
            }
        }

        return res;
    }
}
