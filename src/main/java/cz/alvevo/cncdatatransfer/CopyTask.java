package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class CopyTask implements Runnable {

    final FileSystem manager;
    final Item item;
    final String newName;
    final Handler handler;

    CopyTask(FileSystem manager, Item item, String newName, Handler handler) {
        this.manager = manager;
        this.item = item;
        this.newName = newName;
        this.handler = handler;
    }

    @Override
    public void run() {
        manager.copyItem(item, newName);

        // Posted before listener.onDataChanged is called from this worker thread. Both receive the
        // same handler.
        handler.post(new CopyDoneRunnable(this));

        manager.listener.onDataChanged(handler);
    }
}
