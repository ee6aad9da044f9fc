package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Calls loadFileToTemp on the executing thread, then posts the result step. The reported value is
 * fixed at construction and is not taken from loadFileToTemp.
 */
class LoadFileForEditTask implements Runnable {
    final FileSystem fileManager;
    final FileItem file;
    final Handler handler;
    final Boolean value;

    LoadFileForEditTask(FileSystem fileManager, FileItem file, Handler handler, Boolean result) {
        this.fileManager = fileManager;
        this.file = file;
        this.handler = handler;
        this.value = result;
    }

    @Override
    public void run() {
        fileManager.loadFileToTemp(file);
        handler.post(new LoadFileForEditDoneRunnable(this));
    }
}
