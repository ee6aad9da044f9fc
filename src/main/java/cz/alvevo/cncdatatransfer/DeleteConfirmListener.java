package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * Handles the dialog buttons. Positive opens the file with the given overwrite flag. Both positive
 * and negative reset the adapter's activity flag, while any other button leaves it set.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileListAdapter adapter;
    final FileItem file;
    final Boolean overwrite;

    DeleteConfirmListener(FileListAdapter fileListAdapter, FileItem file, Boolean overwrite) {
        this.adapter = fileListAdapter;
        this.file = file;
        this.overwrite = overwrite;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                adapter.fileSystem.openFile(file, overwrite);
                adapter.resetActivityFlag();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                adapter.resetActivityFlag();
                break;
        }
    }
}
