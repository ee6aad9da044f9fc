package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else, whichever button was pressed.
 */
class InputDialogDismisser implements DialogInterface.OnClickListener {

    final FileSystem fileSystem;

    InputDialogDismisser(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
