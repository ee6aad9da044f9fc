package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Sets the folder captured at construction as the default folder, whichever button was pressed.
 */
class SetDefaultFolderClickListener implements DialogInterface.OnClickListener {

    Folder targetFile;
    FileSystem fileDialogs;

    SetDefaultFolderClickListener(FileSystem fileDialogs, Folder targetFile) {
        this.fileDialogs = fileDialogs;
        this.targetFile = targetFile;
    }

    public void onClick(DialogInterface dialog, int which) {
        fileDialogs.setAsDefaultFolder(targetFile);
    }
}
