package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Calls loadFileToTemp on the executing thread, then posts the result step. The reported readWrite
 * flag is fixed at construction and is not taken from loadFileToTemp.
 */
class LoadFileForEditTask implements Runnable {
    final FileSystem fileManager;
    final FileItem file;
    final Handler handler;
    final Boolean readWrite;

    LoadFileForEditTask(FileSystem fileManager, FileItem file, Handler handler, Boolean readWrite) {
        this.fileManager = fileManager;
        this.file = file;
        this.handler = handler;
        this.readWrite = readWrite;
    }

    @Override
    public void run() {
        fileManager.loadFileToTemp(file);
        handler.post(new LoadFileForEditDoneRunnable(this));
    }
}
