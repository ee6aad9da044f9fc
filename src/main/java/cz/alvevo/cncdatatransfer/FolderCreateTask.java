/*
 * Work meant for a background thread. It asks the FileSystem to create the given folder, then
 * posts a FolderCreateDoneRunnable, built with this task, to the supplied Handler. That follow-up
 * runs on the handler's thread, not the worker's.
 */
package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class FolderCreateTask implements Runnable {

    final FileSystem manager;
    final Folder folder;
    final Handler handler;

    FolderCreateTask(FileSystem manager, Folder folder, Handler handler) {
        this.manager = manager;
        this.folder = folder;
        this.handler = handler;
    }

    @Override
    public void run() {
        DebugLog.log(this, "createNewFolderTaskThread BEGIN", true);

        manager.createNewFolder(folder);

        // Posted only after createNewFolder returns, so the follow-up runs after that call
        // finishes.
        handler.post(new FolderCreateDoneRunnable(this));

        DebugLog.log(this, "createNewFolderTaskThread END", true);
    }
}
