package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Handles the buttons of the large-file prompt. Positive opens the file with the given read-write
 * flag. Both positive and negative clear the activity's pending file action, while any other
 * button leaves it set.
 */
class OpenLargeFileConfirmListener implements DialogInterface.OnClickListener {
    final FileListAdapter adapter;
    final FileItem file;
    final Boolean readWrite;

    OpenLargeFileConfirmListener(FileListAdapter fileListAdapter, FileItem file, Boolean readWrite) {
        this.adapter = fileListAdapter;
        this.file = file;
        this.readWrite = readWrite;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                adapter.fileSystem.openFile(file, readWrite);
                adapter.clearFileActionPending();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                adapter.clearFileActionPending();
                break;
        }
    }
}
