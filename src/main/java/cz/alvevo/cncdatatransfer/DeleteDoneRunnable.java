package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler after the read, and it ends the reader's async task.
 */
class DeleteDoneRunnable implements Runnable {
    final DeleteTask owner;
    DeleteDoneRunnable(DeleteTask owner) {this.owner= owner;}
    @Override
    public void run() {
        this.owner.reader.endAsyncTask();
    }
}
