package cz.alvevo.cncdatatransfer;

/**
 * Result step of CheckFileExistsTask. It runs on the handler's thread.
 */
class CheckFileResultRunnable implements Runnable {
    final CheckFileExistsTask task;
    final FileSystem.OperationResult result;

    CheckFileResultRunnable(CheckFileExistsTask task, FileSystem.OperationResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // The file manager leaves its async state before the listener hears the result.
        task.fileManager.endAsyncTask();
        task.fileManager.listener.onFolderExistsChecked(task.file, result);
    }
}
