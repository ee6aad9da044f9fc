/*
 * Folder-existence result step: closes the file system's async task, then reports the folder and
 * the stored result to the listener.
 */
package cz.alvevo.cncdatatransfer;

/**
 * Result step of CheckFolderExistsTask. It runs on the handler's thread.
 */
class CheckFolderDoneRunnable implements Runnable {
    final CheckFolderExistsTask task;
    final FileSystem.OperationResult result;

    CheckFolderDoneRunnable(CheckFolderExistsTask task, FileSystem.OperationResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // The task is ended before the listener call, the same order as the other result
        // runnables.
        task.fileManager.endAsyncTask();
        task.fileManager.listener.onFolderExistsChecked(task.folder, result);
    }
}
