package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class DeleteTask implements Runnable {
    final FileSystem reader;
    final Item request;
    final Handler handler;

    DeleteTask(FileSystem reader, Item request, Handler handler) {
        this.reader = reader;
        this.request = request;
        this.handler= handler;
    }
    /**
     * deleteItem runs on the calling thread. endAsyncTask is posted to the handler, and
     * onDataChanged is called right after posting, possibly before that runs.
     */
    @Override
    public void  run() {
        this.reader.deleteItem(this.request);
        this.handler.post(
                new DeleteDoneRunnable(this));
        this.reader.listener.onDataChanged(this.handler);
    }
}
