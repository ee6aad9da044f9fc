package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler after the delete, and it ends the file system's async task.
 */
class DeleteDoneRunnable implements Runnable {
    final DeleteTask owner;
    DeleteDoneRunnable(DeleteTask owner) {this.owner= owner;}
    @Override
    public void run() {
        this.owner.fileSystem.endAsyncTask();
    }
}
