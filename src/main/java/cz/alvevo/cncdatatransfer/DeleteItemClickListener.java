package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Starts deletion of the item captured at construction, whichever button was pressed.
 */
class DeleteItemClickListener implements DialogInterface.OnClickListener {

    Item pendingFile;
    FileSystem fileDialogs;

    DeleteItemClickListener(FileSystem fileDialogs, Item pendingFile) {
        this.fileDialogs = fileDialogs;
        this.pendingFile = pendingFile;
    }

    public void onClick(DialogInterface dialog, int which) {
        fileDialogs.startDelete(pendingFile);
    }
}
