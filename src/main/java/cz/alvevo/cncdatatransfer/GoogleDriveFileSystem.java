/*
 * Connects the app's file browser to Google Drive by translating the base FileSystem's operations
 * (listing, create, rename, trash, copy, star, color, download and upload) into Drive v3 file
 * requests. init must run first: it builds driveService for the account email stored in settings
 * and calls connect, which probes Drive and sets the connected flag. Apart from connect's own
 * probe, every Drive request here is skipped unless driveService exists and connected is true.
 * Private helpers record failures in the inherited lastError; most public operations reset it on
 * entry and report success as lastError being empty. Browsing starts at a synthetic ROOT folder
 * that expands locally into four virtual roots; each Drive query excludes trashed items.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveFileSystem extends FileSystem {

    /**
     * Null until init builds the client; it is checked together with connected before each Drive
     * request.
     */
    private Drive driveService;
    /**
     * Account the client was built for. It stays null before init, and equalsIgnoreCase(null) is
     * false, so hasSettingsChanged reports a change until init has run.
     */
    private String accountEmail;
    /**
     * MIME type given to files that are created, copied or uploaded here.
     */
    private final String plainTextMimeType = "text/plain";
    /**
     * Drive's folder MIME type, used both to create folders and by isFolder to tell folders apart
     * in listings.
     */
    private final String folderMimeType = "application/vnd.google-apps.folder";
    /**
     * Written only by connect. While it is false, the helpers skip their requests; saveToFile is
     * the only one that also writes a disconnected message to lastError.
     */
    private boolean connected = false;

    /**
     * Only forwards to the base class, so no Drive client exists until init is called.
     */
    public GoogleDriveFileSystem(Activity activity, SwipeRefreshLayout refreshLayout, AppSettings settings, FileSystemListener listener) {
        super(activity, refreshLayout, listener);
        DebugLog.log(this, "FileUtilsGoogleDrive constructor START", true);
    }

    private void addRootItem(ArrayList<RootFolder> fileList, RootFolder.RootKind fileKind) {
        DebugLog.log(this, "addRootItem START", true);
        // Each virtual root gets its own new ROOT parent instead of sharing one instance.
        RootFolder drives = new RootFolder(null, RootFolder.RootKind.ROOT);
        RootFolder driveItem = new RootFolder(drives, fileKind);
        fileList.add(driveItem);
    }

    private ArrayList<RootFolder> getRootList() {
        // Builds the four top-level entries in this order: My Drive, Computers, Shared with me,
        // Starred.
        ArrayList<RootFolder> rootList = new ArrayList<>();
        addRootItem(rootList, RootFolder.RootKind.MY_DRIVE_ROOT);
        addRootItem(rootList, RootFolder.RootKind.COMPUTERS_ROOT);
        addRootItem(rootList, RootFolder.RootKind.SHARED_WITH_ME_ROOT);
        addRootItem(rootList, RootFolder.RootKind.STARRED_ROOT);
        return rootList;
    }

    /**
     * Returns the new folder id, or null when not connected, when the name is null or when the
     * request fails. A failed request also sets lastError.
     */
    private String createFolder(String parentID, String newFolderName) {
        DebugLog.log(this, "createFolder START", true);
        String newFolderId = null;
        if ((driveService != null) && connected) {
            if (newFolderName != null) {
                try {
                    File metadata = new File();
                    // The parent id is passed through unchanged. createFile, by contrast, maps "0"
                    // to "root".
                    metadata.setParents(Collections.singletonList(parentID));
                    metadata.setName(newFolderName);
                    // The folder MIME type makes Drive create a folder rather than an empty file.
                    metadata.setMimeType(folderMimeType);

                    File googleFile = null;
                    try {
                        // Only this inner catch sets lastError. The outer catch below only logs,
                        // so a failure it handles leaves lastError as it was.
                        googleFile = driveService.files().create(metadata).execute();
                    } catch (Exception e) {
                        DebugLog.log(this, e.getMessage(), true);
                        lastError = getMessageFromResponse(e.getMessage());
                    }
                    if (googleFile != null) {
                        if (googleFile.getId() != null) {
                            newFolderId = googleFile.getId();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(this, e.getMessage(), true);
                }
            }
        }
        return newFolderId;
    }

    /**
     * A null name sends an empty update, which changes nothing but still returns true once the
     * request succeeds. A failed request sets lastError.
     */
    private boolean rename(String fileId, String newFileName) {
        DebugLog.log(this, "rename START", true);
        if ((driveService != null) && connected) {
            if (fileId != null) {
                try {
                    File file = new File();
                    if (newFileName != null) {
                        file.setName(newFileName);
                    }
                    // The update sends only the fields set on the metadata object, so the item's
                    // other properties stay as they are.
                    driveService.files().update(fileId, file).execute();
                    return true;
                } catch (Exception e) {
                    DebugLog.log(this, e.getMessage(), true);
                    lastError = getMessageFromResponse(e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * The filter is used only as a flag. A non-empty filter at the ROOT id returns the four
     * virtual roots, while an empty one goes on to a Drive query.
     */
    private FileListing listFolderContents(Folder targetFolder, String filter) {
        DebugLog.log(this, "getFoldersFilesList START", true);

        FileListing fileList = new FileListing(targetFolder);
        // A null folder yields an empty listing with no level-up entry, and the connection state
        // is not reported.
        if(targetFolder == null) return fileList;
        if (targetFolder.getId().isEmpty()) {
            // This changes the caller's folder object itself, so its id is the ROOT id from then
            // on.
            targetFolder.setId(RootFolder.getRootId(RootFolder.RootKind.ROOT));
        }
        if(targetFolder.getId().equalsIgnoreCase(RootFolder.getRootId(RootFolder.RootKind.ROOT)) && !filter.isEmpty()) {
            fileList.addItems(getRootList());
            setFileSystemConnected(true);
        }else {
            if ((driveService != null) && connected) {
                // The level-up entry is added before the query runs, so it heads every Drive
                // listing and stays there even if the query fails.
                fileList.addItem(createLevelUpFolder(targetFolder));

                Drive.Files.List request = null;
                try {
                    String foldersQuery = "";
                    if(targetFolder instanceof RootFolder){
                        switch (((RootFolder)targetFolder).getRootKind()){
                            case MY_DRIVE_ROOT:
                                // My Drive lists the direct children of Drive's 'root' alias, and
                                // the Computers root sends the same query.
                                foldersQuery += "'root' in parents and trashed != true "; break;
                            case COMPUTERS_ROOT:
                                foldersQuery += "'root' in parents and trashed != true "; break;
                            case SHARED_WITH_ME_ROOT:
                                // The shared and starred views match on a flag instead of a
                                // parent, so matching items from any folder appear together in one
                                // flat list.
                                foldersQuery += "sharedWithMe = true and trashed != true"; break;
                            case STARRED_ROOT:
                                foldersQuery += "starred = true and trashed != true"; break;
                            default:
                                foldersQuery = "'" + targetFolder.getId() + "' in parents and trashed != true "; break;
                        }
                    }else{
                        foldersQuery = "'" + targetFolder.getId() + "' in parents and trashed != true ";
                    }
                    // setFields limits each response to the listed file properties plus
                    // nextPageToken, which the paging loop below depends on.
                    request = driveService.files().list()
                                    .setQ(foldersQuery)
                                    .setFields("files(createdTime,fileExtension,folderColorRgb,fullFileExtension,id,mimeType,modifiedTime,name,parents,size,starred),kind,nextPageToken");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(request != null) {
                            // Each execute returns one page, and its nextPageToken is copied into
                            // the request. The loop ends when Drive sends no token or an empty
                            // one. An IOException clears the token, so the listing keeps only the
                            // pages read so far.
                            do {
                                try {
                                    FileList files = request.execute();
                                    for (File item : files.getFiles()) {
                                        if (isFolder(item.getMimeType())) {
                                            // Items are sorted by MIME type: folders become Folder
                                            // objects, and everything else becomes a FileItem.
                                            Folder tempItem = new Folder(
                                                    targetFolder, item.getName(), item.getId(), item.getModifiedTime().getValue());
                                            tempItem.setStarred(item.getStarred());
                                            // folderColorRgb arrives as a "#RRGGBB" string, which
                                            // Color.parseColor turns into an int.
                                            if(item.getFolderColorRgb() != null) tempItem.setColor(Color.parseColor(item.getFolderColorRgb()));
                                            fileList.addItem(tempItem);
                                        } else if(item.getSize() != null){
                                            FileItem tempItem = new FileItem(
                                                    targetFolder, item.getName(), item.getId(), item.getModifiedTime().getValue(), item.getSize());
                                            tempItem.setStarred(item.getStarred());
                                            if(item.getFolderColorRgb() != null) tempItem.setColor(Color.parseColor(item.getFolderColorRgb()));
                                            fileList.addItem(tempItem);
                                        }else{
                                            FileItem tempItem = new FileItem(
                                                    targetFolder, item.getName(), item.getId(), item.getModifiedTime().getValue(), 0L);
                                            tempItem.setStarred(item.getStarred());
                                            if(item.getFolderColorRgb() != null) tempItem.setColor(Color.parseColor(item.getFolderColorRgb()));
                                            fileList.addItem(tempItem);
                                        }
                                    }
                                    request.setPageToken(files.getNextPageToken());
                                } catch (IOException e) {
                                    DebugLog.log(this, e.getMessage(), true);
                                    request.setPageToken(null);
                                }
                            } while ((request.getPageToken() != null) && (request.getPageToken().length() > 0));
                        }
                    // Connected is reported here even if building the request or reading a page
                    // failed.
                    setFileSystemConnected(true);
            }else{
                setFileSystemConnected(false);
            }
        }
        return fileList;
    }

    private boolean isFolder(String mimeType) {
        DebugLog.log(this, "isFolder START", true);
        // A null MIME type counts as not a folder. The comparison ignores case.
        if(mimeType == null) return false;
        return (folderMimeType.equalsIgnoreCase(mimeType));
    }

    /**
     * Moves the item to trash by setting the trashed flag. It always returns false; a failed
     * request sets lastError.
     */
    private boolean trashFile(String fileID) {
        DebugLog.log(this, "trash START", true);
        if ((driveService != null) && connected) {
            if (fileID != null) {
                try {
                    File file = new File();
                    // Setting the trashed flag moves the item to Drive's trash instead of deleting
                    // it for good; listings hide it because of their trashed != true clause.
                    file.setTrashed(true);
                    driveService.files().update(fileID, file).execute();
                } catch (Exception e) {
                    DebugLog.log(this, e.getMessage(), true);
                    lastError = getMessageFromResponse(e.getMessage());
                }
            }
        }
        return false;
    }

    // Escapes backslashes and single quotes for use inside a quoted Drive query value
    private static String escapeQueryValue(String value) {
        if (value == null) return null;
        // Backslashes are doubled first, so the backslash added before each quote is not doubled
        // again. For example, it's a\b becomes it\'s a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns null when the item is null or Drive is not connected, an empty string when nothing
     * matches or the request fails, and otherwise the id of the first match.
     */
    private String findExistingFileId(FileItem fileToFind) {
        DebugLog.log(this, "fileExist START", true);
        if ((fileToFind != null) && (driveService != null) && connected) {
            String idToReturn = "";
            String escapedFileTitle = escapeQueryValue(fileToFind.getName());
            // The query matches on the parent id and the exact name only, with no MIME type test,
            // so a folder with the same name also counts as a match.
            String filesQuery = "'" + fileToFind.getParent().getId() + "' in parents and trashed != true and name='" + escapedFileTitle + "'";

            Drive.Files.List request = null;
            try {
                request = driveService.files().list()
                        .setQ(filesQuery)
                        .setFields("files(createdTime,fileExtension,folderColorRgb,fullFileExtension,id,mimeType,modifiedTime,name,parents,size,starred),kind,nextPageToken");
            } catch (IOException e) {
                DebugLog.log(this, e.getMessage(), true);
            }
            try {
                FileList files = request.execute();
                if (files.getFiles().size() > 0) {
                    // Drive allows several items with the same name in one folder; only the first
                    // returned match is used.
                    idToReturn = files.getFiles().get(0).getId();
                }
            } catch(Exception e){
                DebugLog.log(this, e.getMessage(), true);
            }
            return idToReturn;
        }else{
            return null;
        }
    }

    /**
     * Probes the account by fetching Drive's 'root' item. The outcome is written to connected and
     * passed to setFileSystemConnected, but only when an email is set and the client exists.
     * Otherwise it returns false without reporting anything.
     */
    private boolean connect() {
        DebugLog.log(this, "connect START", true);
        boolean result = false;
        // Cleared first so that a failed probe leaves the instance disconnected.
        connected = false;
        if (!getAccountEmail().isEmpty()) {
            if ((driveService != null) && !connected) {
                try {
                    DebugLog.log(this, "connect googleDriveService.files().get(\"root\").execute() START", false);
                    driveService.files().get("root").execute();
                    DebugLog.log(this, "connect googleDriveService.files().get(\"root\").execute() END", false);
                    connected = true;
                } catch (UserRecoverableAuthIOException e) {
                    // UserRecoverableAuthIOException extends GoogleAuthIOException, which extends
                    // IOException, so the more specific handlers have to come first. Both auth
                    // failures go to listener.onFailure.
                    DebugLog.log(this, e.getMessage(), true);
                    listener.onFailure(e);
                } catch (GoogleAuthIOException e) {
                    DebugLog.log(this, e.getMessage(), true);
                    listener.onFailure(e);
                } catch (IOException e) {
                    // a 404 response for the root node still counts as a valid connection
                    if(e instanceof GoogleJsonResponseException) {
                        // An IOException that is not a Google JSON error response reaches none of
                        // the listener calls and only leaves connected false.
                        DebugLog.log(this, e.getMessage(), true);
                        if (((GoogleJsonResponseException) e).getStatusCode() == 404) {
                            connected = true;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(this, e.getMessage(), true);
                    listener.onFailure(e);
                }
                if (connected) {
                    DebugLog.log(this, "connect googleDriveConnected", true);
                }
                result = connected;
                setFileSystemConnected(result);
            }
        }
        return result;
    }

    private ParentFolderItem createLevelUpFolder(Folder currentFolder){
        DebugLog.log(this, "addLevelUpFolder START", true);
        // Wraps the current folder so that the listing can show an entry leading up to it.
        return new ParentFolderItem(currentFolder);
    }

    private String findExistingFolderId(Folder folderToFind) {
        // Works like findExistingFileId: null when the folder is null or Drive is not connected,
        // an empty string when nothing matches, otherwise the first match's id. Files with the
        // same name also match.
        DebugLog.log(this, "fileExist START", true);
        if ((folderToFind != null) && (driveService != null) && connected) {
            String idToReturn = "";
            String escapedFileTitle = escapeQueryValue(folderToFind.getName());
            String filesQuery = "'" + folderToFind.getParent().getId() + "' in parents and trashed != true and name='" + escapedFileTitle + "'";

            Drive.Files.List request = null;
            try {
                request = driveService.files().list()
                        .setQ(filesQuery)
                        .setFields("files(createdTime,fileExtension,folderColorRgb,fullFileExtension,id,mimeType,modifiedTime,name,parents,size,starred),kind,nextPageToken");
            } catch (IOException e) {
                DebugLog.log(this, e.getMessage(), true);
            }
            try {
                FileList files = request.execute();
                if (files.getFiles().size() > 0) {
                    idToReturn = files.getFiles().get(0).getId();
                }
            } catch(Exception e){
                DebugLog.log(this, e.getMessage(), true);
            }
            return idToReturn;
        }else{
            return null;
        }
    }

    private FileListing listComputersFiles(Folder targetFolder) {
        DebugLog.log(this, "getComputersFilesList START", true);
        // Each virtual-root lister passes an empty filter, so listFolderContents builds a Drive
        // query for the root's kind instead of returning the virtual roots again.
        return listFolderContents(targetFolder, "");
    }

    private FileListing listMyDriveFiles(Folder targetFolder) {
        DebugLog.log(this, "getMyDriveFilesList START", true);
        return listFolderContents(targetFolder, "");
    }

    private FileListing listSharedWithMeFiles(Folder targetFolder) {
        DebugLog.log(this, "getSharedWithMeFilesList START", true);
        return listFolderContents(targetFolder, "");
    }

    private FileListing listStarredFiles(Folder targetFolder) {
        DebugLog.log(this, "getStarredFilesList START", true);
        return listFolderContents(targetFolder, "");
    }

    @Override
    public boolean init() {
        // Returns false without building a client when there is no activity or no account email.
        // Any exception while building the client is logged and also yields false.
        DebugLog.log(this, "init START", true);
        try {
            if (activity != null) {
                DebugLog.log(this, "init activity != null", true);
                String googleAccountEmailAddress = getAccountEmail();
                if(!googleAccountEmailAddress.isEmpty()){
                    DebugLog.log(this, "init !googleAccountEmailAddress.isEmpty()", true);
                    // Requests the full Drive scope for the selected account. The credential gets
                    // its tokens when a request executes, so auth failures show up in connect
                    // rather than here.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity, Collections.singletonList("https://www.googleapis.com/auth/drive"));
                    credential.setSelectedAccountName(googleAccountEmailAddress);
                    driveService = new Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new GsonFactory(), credential).setApplicationName(activity.getString(R.string.app_name)).build();
                    // Recorded so that hasSettingsChanged can tell when the configured account has
                    // changed.
                    accountEmail = googleAccountEmailAddress;
                    // The result of init is the result of connect's probe.
                    return connect();
                }
            }
        }catch(Exception e){
            DebugLog.log(this, e.getMessage(), true);
        }
        return false;
    }

    private String getAccountEmail() {
        // Read from settings on every call, so hasSettingsChanged notices edits made after init.
        return settings.fileSettings.googleDriveSettings.getEmail();
    }

    @Override
    public void ensureConnected() {
        // Runs the full probe again on each call, which costs a network request and resets
        // connected before it.
        connect();
    }

    @Override
    protected void loadFileToTemp(FileItem targetFile) {
        DebugLog.log(this, "loadFileToTemp START", true);
        // The path is set only after a successful download. On failure the FileItem keeps its old
        // path, and lastError holds the reason from downloadFile.
        lastError = "";
        java.io.File temp = createTempFile();
        if(downloadFile(targetFile, temp)) {
            targetFile.setPath(temp.getAbsolutePath());
        }
    }

    /**
     * Returns the new id, or an empty string when not connected, when the name is null, or when
     * the request fails (the last also sets lastError).
     */
    private String createFile(String parentFolderId, String newFileName){
        DebugLog.log(this, "createFile START", true);
        String newFileId = "";
        if ((driveService != null) && connected) {
            if (newFileName != null) {
                // A parent id of "0" is sent as Drive's "root" alias; any other id is used as it
                // is.
                String folderId = parentFolderId.equalsIgnoreCase("0") ? "root" : parentFolderId;
                File metadata = new File();
                metadata.setName(newFileName);
                metadata.setMimeType(plainTextMimeType);
                metadata.setParents(Collections.singletonList(folderId));
                try {
                    // setFields("id") asks Drive to return only the new id.
                    return driveService.files().create(metadata).setFields("id").execute().getId();
                } catch (IOException e) {
                    e.printStackTrace();
                    lastError = getMessageFromResponse(e.getMessage());
                    return "";
                }
            }
        }
        return newFileId;
    }

    @Override
    public boolean hasSettingsChanged() {
        // Compares without regard to case, so changing only the case of the same email is not
        // treated as a change.
        return (!getAccountEmail().equalsIgnoreCase(accountEmail));
    }

    @Override
    protected boolean saveTempToFile(FileItem targetFile) {
        DebugLog.log(this, "saveTempToFile START", true);
        DebugLog.log(this,targetFile.describe(), false);
        lastError = "";
        // saveToFile's return value is ignored; success is judged only by whether it left
        // lastError empty.
        saveToFile(targetFile);
        return lastError.isEmpty();
    }

    @Override
    protected FileListing getFileList(Folder targetFolder) {
        DebugLog.log(this, "getFileList START", true);
        lastError = "";
        FileListing fileList = new FileListing(targetFolder);
        // ready is cleared on entry and set back to true only for My Drive and ordinary folders.
        // The other virtual roots and ROOT leave it false.
        ready = false;

        if(targetFolder instanceof RootFolder){
            switch (((RootFolder)targetFolder).getRootKind()){
                case MY_DRIVE_ROOT:
                    ready = true;
                    fileList = listMyDriveFiles(targetFolder);
                    break;
                case COMPUTERS_ROOT:
                    fileList = listComputersFiles(targetFolder);
                    break;
                case SHARED_WITH_ME_ROOT:
                    fileList = listSharedWithMeFiles(targetFolder);
                    break;
                case STARRED_ROOT:
                    fileList = listStarredFiles(targetFolder);
                    break;
                case ROOT:
                    // ROOT is expanded locally into the four virtual roots without any Drive
                    // request, so this branch works even while disconnected.
                    fileList.addItems(getRootList());
                    break;
            }
        }else{
            ready = true;
            fileList = listFolderContents(targetFolder, "");
        }

        // Reports the connected flag once more after listing; listing itself never changes that
        // flag.
        setFileSystemConnected(connected);
        return fileList;
    }

    @Override
    public OperationResult checkFolderExists(Folder targetFolder) {
        DebugLog.log(this, "targetFileAlreadyExist START", true);
        String targetLocation = findExistingFolderId(targetFolder);
        if (targetLocation == null || targetLocation.isEmpty()) {
            // A lookup with no match (empty string) and one skipped because Drive is not connected
            // (null) both give false with an empty message. A found item gives true with its Drive
            // id.
            return new OperationResult(false, "");
        } else {
            return new OperationResult(true, targetLocation);
        }
    }

    @Override
    protected boolean renameItem(Item targetFileOrFolder, String newFileOrFolderName) {
        DebugLog.log(this, "renameFileOrFolder START", true);
        lastError = "";
        // rename's boolean is ignored. A null name sends an empty update, which succeeds and is
        // reported as success.
        rename(targetFileOrFolder.getId(), newFileOrFolderName);
        return lastError.isEmpty();
    }

    @Override
    public boolean isRootFolder(Folder targetFolder) {
        DebugLog.log(this, "isRootFolder START", true);
        if(targetFolder == null) return true;
        // A null folder, an empty id or the ROOT id all count as the root.
        return (targetFolder.getId().isEmpty() || (targetFolder.getId().equalsIgnoreCase(RootFolder.getRootId(RootFolder.RootKind.ROOT))));
    }

    @Override
    public OperationResult checkFileExists(FileItem targetFile) {
        DebugLog.log(this, "targetFileAlreadyExist START", true);
        // Uses the same mapping as checkFolderExists, but looks up a file by name in its parent.
        String targetLocation = findExistingFileId(targetFile);
        if (targetLocation == null || targetLocation.isEmpty()) {
            return new OperationResult(false, "");
        } else {
            return new OperationResult(true, targetLocation);
        }
    }

    @Override
    protected ArrayList<FileItemBase> searchFiles(Folder folder, String filter) {
        DebugLog.log(this, "searchForFileOrFolder START", true);
        lastError = "";

        ready = false;
        // The filter text is not compared with names here. listFolderContents uses it only to
        // decide whether ROOT expands into the virtual roots, so the result is the folder's whole
        // listing.
        ArrayList<FileItemBase> fileList = listFolderContents(folder, filter).getItems();
        setFileSystemConnected(connected);
        return fileList;
    }

    @Override
    protected boolean deleteItem(Item targetFile) {
        DebugLog.log(this, "deleteFileOrFolder START", true);
        this.lastError = "";
        // Delete moves the item to Drive's trash, and success is judged by lastError rather than
        // trashFile's result.
        trashFile(targetFile.getId());
        return lastError.isEmpty();
    }

    @Override
    protected void saveDefaultFolder(Folder targetFolder) {
        // Only logs; Drive stores no default folder.
        DebugLog.log(this, "setAsDefaultFolder START", true);
    }

    private String copyFile(String parentFolderId, String sourceFileId, String newCopyName) {
        DebugLog.log(this, "copyFile START", true);
        String newCopyId = "";
        // A parent id of "-1" becomes Drive's "root" alias before the copy request is made.
        if(parentFolderId.equalsIgnoreCase("-1"))
            parentFolderId = "root";
        if ((driveService != null) && connected) {
            if (newCopyName != null) {
                File metadata = new File();
                metadata.setName(newCopyName);
                metadata.setMimeType(plainTextMimeType);
                // The copy gets the requested name and a plain-text MIME type, and it is placed
                // under the given parent.
                metadata.setParents(Collections.singletonList(parentFolderId));

                try {
                    // setFields("id") asks Drive to return only the new copy's id.
                    return driveService.files().copy(sourceFileId, metadata).setFields("id").execute().getId();
                } catch (IOException e) {
                    e.printStackTrace();
                    lastError = getMessageFromResponse(e.getMessage());
                   return "";
                }
            }
        }
        return newCopyId;
    }

    /**
     * An empty id means the file is not on Drive yet, so it is created first and then its content
     * is uploaded. The local file is deleted only after a successful upload; when not connected,
     * lastError says so.
     */
    private boolean saveToFile(FileItem targetFile) {
        DebugLog.log(this, "saveToFile START", true);
        lastError = "";
        java.io.File content = new java.io.File(targetFile.getPath());
        if ((driveService != null) && connected) {
            if (targetFile.getId() != null) {
                try {
                    File metadata = new File();
                    if (targetFile.getId().isEmpty()) {
                        // A file that is not on Drive yet is created first; createFile sets
                        // lastError if that request fails.
                        targetFile.setId(createFile(targetFile.getParent().getId(), targetFile.getName()));
                    }
                    FileContent fileBinaryContent = new FileContent(plainTextMimeType, content);
                    // Empty metadata sent with media content replaces only the file body, so the
                    // name and parents stay the same.
                    driveService.files().update(targetFile.getId(), metadata, fileBinaryContent).execute();
                } catch (Exception e) {
                    lastError = getMessageFromResponse(e.getMessage());
                }
            }
        } else {
            lastError = activity.getString(R.string.filesystem_disconnected);
        }
        if (lastError.isEmpty()) {
            // The local temp file is deleted only on success, so after a failed upload the edited
            // content is still on disk.
            content.delete();
        }

        return false;
    }

    @Override
    public void connectFileSystem() {
        DebugLog.log(this, "changeToDefaultDirectory START", true);
        // Browsing starts from a new synthetic ROOT folder, which getFileList expands locally into
        // the four virtual roots.
        receiveFileList(new RootFolder(null, RootFolder.RootKind.ROOT));
    }

    @Override
    protected void applyStarred(Item fileOrFolder, Boolean starred) {
        DebugLog.log(this, "setStarred START", true);
        lastError = "";
        if ((driveService != null) && connected) {
            if (fileOrFolder.getId() != null) {
                try {
                    // Only the starred flag is sent, so no other property is touched.
                    File file = new File();
                    file.setStarred(starred);
                    driveService.files().update(fileOrFolder.getId(), file).execute();
                } catch (Exception e) {
                    DebugLog.log(this, e.getMessage(), true);
                    lastError = getMessageFromResponse(e.getMessage());
                }
            }
        }
    }

    @Override
    protected void applyColor(Item fileOrFolder, int newColor) {
        DebugLog.log(this, "changeColor START", true);
        lastError = "";
        if ((driveService != null) && connected) {
                if (fileOrFolder.getId() != null) {
                    try {
                        File file = new File();
                        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the value to
                        // six uppercase hex digits. For example, 0xFFFF0000 becomes "#FF0000" and
                        // 0xFF00000F becomes "#00000F", the form that listings read back with
                        // Color.parseColor.
                        file.setFolderColorRgb(String.format("#%06X", (0xFFFFFF & newColor)));
                        driveService.files().update(fileOrFolder.getId(), file).execute();
                    } catch (Exception e) {
                        DebugLog.log(this, e.getMessage(), true);
                        lastError = getMessageFromResponse(e.getMessage());
                    }
                }
        }
    }

    @Override
    protected boolean copyItem(Item fileOrFolder, String requestedName) {
        DebugLog.log(this, "copyFileOrFolder START", true);
        lastError = "";
        // The copy goes into the item's own parent folder under requestedName. The new id is not
        // kept, and success is judged by lastError.
        copyFile(fileOrFolder.getParent().getId(), fileOrFolder.getId(), requestedName);
        return lastError.isEmpty();
    }

    private boolean downloadFile(FileItem targetFile, java.io.File temp){
        DebugLog.log(this, "read START", true);
        if ((driveService != null) && connected) {
            if (targetFile.getId() != null) {
                // FileOutputStream creates or truncates the temp file, and try-with-resources
                // closes the stream even if the download fails.
                try (FilterOutputStream oStream = new BufferedOutputStream(new FileOutputStream(temp))) {
                    driveService.files().get(targetFile.getId())
                            .executeMediaAndDownloadTo(oStream);
                    // Closing here flushes the buffered bytes before success is reported; the
                    // close that try-with-resources adds afterwards has no further effect.
                    oStream.close();
                    return true;
                } catch (HttpResponseException e) {
                    // An HTTP 416 (range not satisfiable) response counts as success, leaving
                    // whatever the temp file holds, which may be nothing.
                    if(e.getStatusCode() == 416)
                        return true;
                    lastError = getMessageFromResponse(e.getMessage());
                }catch (Exception e) {
                    DebugLog.log(this, e.getMessage(), true);
                    lastError = getMessageFromResponse(e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * When the text contains '{', everything from the first '{' on is parsed as JSON and its
     * top-level "message" is returned. For example, "400 Bad Request\n{\"message\":\"Denied\"}"
     * yields "Denied". Text without '{' is returned unchanged, JSON that cannot be read or has no
     * top-level message yields an empty string, and a null argument throws at indexOf.
     */
    private String getMessageFromResponse(String googleDriveAnswer) {
        DebugLog.log(this, "getMessageFromResponse START", true);
        String retval = googleDriveAnswer;
        if (retval.indexOf("{") != -1) {
            retval = retval.substring(retval.indexOf("{"));
            try {
                retval = new JSONObject(retval).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                retval = "";
            }
        }
        return retval;
    }

    @Override
    protected boolean createNewFile(FileItem targetFile) {
        DebugLog.log(this, "createNewFileOrFolder START", true);
        lastError = "";
        // The new file's id is not kept; the caller learns only whether lastError stayed empty.
        createFile(targetFile.getParent().getId(), targetFile.getName());
        return lastError.isEmpty();
    }

    @Override
    protected boolean createNewFolder(Folder targetFolder) {
        DebugLog.log(this, "createNewFileOrFolder START", true);
        lastError = "";
        // Creates the folder under the given folder's parent, using that folder's name. The
        // returned id is not kept.
        createFolder(targetFolder.getParent().getId(), targetFolder.getName());
        return lastError.isEmpty();
    }

}
