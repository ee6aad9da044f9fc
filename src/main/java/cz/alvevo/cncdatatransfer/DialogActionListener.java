package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Deletes the folder captured at construction, whichever button was pressed.
 */
class DialogActionListener implements DialogInterface.OnClickListener {

    FolderEntry targetFile;
    FileManagerBase fileDialogs;

    DialogActionListener(FileManagerBase fileDialogs, FolderEntry targetFile) {
        this.fileDialogs = fileDialogs;
        this.targetFile = targetFile;
    }

    public void onClick(DialogInterface dialog, int which) {
        fileDialogs.deleteFolder(targetFile);
    }
}
