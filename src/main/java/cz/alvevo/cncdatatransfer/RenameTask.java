package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class RenameTask implements Runnable {

    final FileSystem manager;
    final Item item;
    final String newName;
    final Handler handler;

    RenameTask(FileSystem manager, Item item, String newName, Handler handler) {
        this.manager = manager;
        this.item = item;
        this.newName = newName;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Posting follows renameItem, so the end callback runs only after the rename call returns.
        manager.renameItem(item, newName);

        // Posted before listener.onDataChanged is called from this worker thread. Both receive the
        // same handler.
        handler.post(new RenameDoneRunnable(this));

        manager.listener.onDataChanged(handler);
    }

}
