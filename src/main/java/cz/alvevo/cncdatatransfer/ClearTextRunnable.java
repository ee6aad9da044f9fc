package cz.alvevo.cncdatatransfer;

/**
 * Clears the editor only in ReadWrite mode. Otherwise it does nothing.
 */
class ClearTextRunnable implements Runnable {

    FileReadTask holder;

    ClearTextRunnable(FileReadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.activity.accessMode == EditFileActivity.AccessMode.ReadWrite) {
            // The watcher is attached again when loading completes, so the reload is not an edit.
            holder.activity.editText.removeTextChangedListener(holder.activity.textWatcher);
            holder.activity.editText.setText("");
        }
    }
}
