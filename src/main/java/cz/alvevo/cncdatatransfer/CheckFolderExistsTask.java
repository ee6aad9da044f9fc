package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Folder counterpart of CheckFileExistsRunnable. It runs checkFolderExists on the executing
 * thread and delivers the result through the handler.
 */
class CheckFolderExistsTask implements Runnable {
    final FileSystem fileManager;
    final Folder file;
    final Handler handler;

    CheckFolderExistsTask(FileSystem fileManager, Folder file, Handler handler) {
        this.fileManager = fileManager;
        this.file = file;
        this.handler = handler;
    }

    @Override
    public void run() {
        DebugLog.log(this, "createCheckIfExistFileTaskThread START", true);
        FileSystem.OperationResult result = fileManager.checkFolderExists(file);
        handler.post(new CheckFolderDoneRunnable(this, result));
        DebugLog.log(this, "createCheckIfExistFileTaskThread FINISH", true);
    }
}
