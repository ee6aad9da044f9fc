/*
 * A folder in the item tree that can render its own path in the form each storage type expects,
 * building on Item's path and parent handling.
 */
package cz.alvevo.cncdatatransfer;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

public class Folder extends Item implements Serializable {
    public Folder(final Folder parent, String name, String id, long lastModified) {
        super(parent, name, id, lastModified);
    }

    public String getPathFor(final AppSettings.StorageType storage) {
        String result="";
        String path=getFullPath();
        switch (storage) {
            case GOOGLE_DRIVE:
                // A leading doubled separator is collapsed to one, so "//a" becomes "/a"; an empty
                // result becomes "/".
                if (path.startsWith(File.separator+File.separator)) {
                    result=path.replaceFirst(File.separator + File.separator, File.separator);
                } else {
                    result=path;
                }
                if (result.isEmpty()) {
                    return File.separator;
                }
                return result;
            case LOCAL:
                // Strips the external storage directory from the front, so "<storage>/Download"
                // becomes "/Download" and the storage directory itself becomes "/".
                result=path.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
                if (result.isEmpty()) {
                    return File.separator;
                }
                return result;
            case FTP:
                if (path.startsWith(File.separator+File.separator)) {
                    result=path.replaceFirst(File.separator + File.separator, File.separator);
                } else {
                    result=path;
                }
                if (result.isEmpty()) {
                    return File.separator;
                }
                return result;
            default:
                // Any other storage type gets the parent's path, without this folder's name.
                return getParentPath();
        }
    }

    public Folder(String path) {
        super(path);
    }

}
