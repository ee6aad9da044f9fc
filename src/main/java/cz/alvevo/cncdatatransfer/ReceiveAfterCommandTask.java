package cz.alvevo.cncdatatransfer;

class ReceiveAfterCommandTask implements Runnable {

    final SendCommandTask task;

    ReceiveAfterCommandTask(SendCommandTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the handler thread once the copy call in SendCommandTask has returned.
        task.manager.endAsyncTask();

    }
}
