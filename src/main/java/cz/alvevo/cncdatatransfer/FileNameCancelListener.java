/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class FileNameCancelListener implements DialogInterface.OnClickListener {
    final FileListAdapter browser;

    FileNameCancelListener(FileListAdapter browser) {
        this.browser = browser;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
