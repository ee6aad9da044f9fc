/*
 * Dialog button handler that closes the dialog it was clicked in.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class ConfirmDialogDismisser implements DialogInterface.OnClickListener {

    final FileSystem fileSystem;

    ConfirmDialogDismisser(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    /**
     * The which argument is ignored, so every button just dismisses.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
