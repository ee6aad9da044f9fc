package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class DeleteTask implements Runnable {
    final FileSystem fileSystem;
    final Item item;
    final Handler handler;

    DeleteTask(FileSystem fileSystem, Item item, Handler handler) {
        this.fileSystem = fileSystem;
        this.item = item;
        this.handler= handler;
    }
    /**
     * deleteItem runs on the calling thread. endAsyncTask is posted to the handler, and
     * onDataChanged is called right after posting, possibly before that runs.
     */
    @Override
    public void  run() {
        this.fileSystem.deleteItem(this.item);
        this.handler.post(
                new DeleteDoneRunnable(this));
        this.fileSystem.listener.onDataChanged(this.handler);
    }
}
