/*
 * Dialog button handler that starts deleting the item captured at construction through the stored
 * file system, whichever button was pressed.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class DeleteItemClickListener implements DialogInterface.OnClickListener {

    Item item;
    FileSystem fileSystem;

    DeleteItemClickListener(FileSystem fileSystem, Item item) {
        this.fileSystem = fileSystem;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int which) {
        fileSystem.startDelete(item);
    }
}
