package cz.alvevo.cncdatatransfer;

class CopyDoneRunnable implements Runnable {

    final CopyTask task;

    CopyDoneRunnable(CopyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the handler thread once the copy call in CopyTask has returned.
        task.manager.endAsyncTask();

    }
}
