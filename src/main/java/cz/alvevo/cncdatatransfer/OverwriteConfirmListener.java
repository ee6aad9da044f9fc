package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    final FileListAdapter browser;
    final FileItem file;
    final FileSystem.OperationResult conflict;

    OverwriteConfirmListener(FileListAdapter browser, FileItem file, FileSystem.OperationResult conflict) {
        this.browser = browser;
        this.file = file;
        this.conflict = conflict;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The conflict message carries the id that saveFile should use, so it is set on the
            // file first.
            case DialogInterface.BUTTON_POSITIVE:
                file.setId(conflict.getMessage());
                browser.saveFile(file);
                break;
            // The negative button asks for another name; any other button does nothing.
            case DialogInterface.BUTTON_NEGATIVE:
                browser.askNewFileName(file);
                break;
        }
    }
}
