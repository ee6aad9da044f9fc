package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Calls checkFileExists on whatever thread runs this, then posts the result to the handler through
 * CheckFileDoneRunnable.
 */
class CheckFileExistsRunnable implements Runnable {
    final FileSystem fileManager;
    final FileItem file;
    final Handler handler;

    CheckFileExistsRunnable(FileSystem fileManager, FileItem file, Handler handler) {
        this.fileManager = fileManager;
        this.file = file;
        this.handler = handler;
    }

    @Override
    public void run() {
        DebugLog.log(this, "createCheckIfExistFileTaskThread START", true);
        FileSystem.OperationResult result = fileManager.checkFileExists(file);
        handler.post(new CheckFileDoneRunnable(this, result));
        DebugLog.log(this, "createCheckIfExistFileTaskThread FINISH", true);
    }
}
