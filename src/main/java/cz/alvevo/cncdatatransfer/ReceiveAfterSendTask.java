package cz.alvevo.cncdatatransfer;

class ReceiveAfterSendTask implements Runnable {

    final SendDataTask task;

    ReceiveAfterSendTask(SendDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the handler thread once the send call in SendDataTask has returned.
        task.manager.endAsyncTask();

    }
}
