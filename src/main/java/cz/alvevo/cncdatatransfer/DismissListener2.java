package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class DismissListener2 implements DialogInterface.OnClickListener {
    final FileListAdapter browser;

    DismissListener2(FileListAdapter browser) {
        this.browser = browser;
    }

    /**
     * Every button only closes the dialog, and no file action follows.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
