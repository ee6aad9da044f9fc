package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Sets the folder captured at construction as the default folder, whichever button was pressed.
 */
class SetDefaultFolderClickListener implements DialogInterface.OnClickListener {

    Folder folder;
    FileSystem fileSystem;

    SetDefaultFolderClickListener(FileSystem fileSystem, Folder folder) {
        this.fileSystem = fileSystem;
        this.folder = folder;
    }

    public void onClick(DialogInterface dialog, int which) {
        fileSystem.setAsDefaultFolder(folder);
    }
}
