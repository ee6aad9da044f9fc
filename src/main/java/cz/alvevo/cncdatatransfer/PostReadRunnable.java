package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler after the read, and it ends the reader's async task.
 */
class PostReadRunnable implements Runnable {
    final ReadTaskRunnable owner;
    PostReadRunnable(ReadTaskRunnable owner) {this.owner= owner;}
    @Override
    public void run() {
        this.owner.reader.endAsyncTask();
    }
}
