package cz.alvevo.cncdatatransfer;

/**
 * Clears the editor only in ReadWrite mode. Otherwise it does nothing.
 */
class ClearTextRunnable implements Runnable {

    FileReadTask task;

    ClearTextRunnable(FileReadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.accessMode == EditFileActivity.AccessMode.ReadWrite) {
            // The watcher is attached again when loading completes, so the reload is not an edit.
            task.activity.editText.removeTextChangedListener(task.activity.textWatcher);
            task.activity.editText.setText("");
        }
    }
}
