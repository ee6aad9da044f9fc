package cz.alvevo.cncdatatransfer;

class RenameDoneRunnable implements Runnable {

    final RenameTask task;

    RenameDoneRunnable(RenameTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the handler thread once the rename call in RenameTask has returned.
        task.manager.endAsyncTask();

    }
}
