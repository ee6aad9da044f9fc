package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Folder counterpart of CheckFileExistsRunnable. It runs checkFolderExists on the executing
 * thread and delivers the result through the handler.
 */
class CheckFolderExistsTask implements Runnable {
    final FileSystem fileManager;
    final Folder folder;
    final Handler handler;

    CheckFolderExistsTask(FileSystem fileManager, Folder folder, Handler handler) {
        this.fileManager = fileManager;
        this.folder = folder;
        this.handler = handler;
    }

    @Override
    public void run() {
        DebugLog.log(this, "createCheckIfExistFileTaskThread START", true);
        FileSystem.OperationResult result = fileManager.checkFolderExists(folder);
        handler.post(new CheckFolderDoneRunnable(this, result));
        DebugLog.log(this, "createCheckIfExistFileTaskThread FINISH", true);
    }
}
