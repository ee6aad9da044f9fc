package cz.alvevo.cncdatatransfer;

/**
 * Ends the processor's async task on whichever thread runs it.
 */
class ReadDataRunnable implements Runnable {
    final BooleanCommandTask owner;

    ReadDataRunnable(BooleanCommandTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.processor.endAsyncTask();
    }
}
