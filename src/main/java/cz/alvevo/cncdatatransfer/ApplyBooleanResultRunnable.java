package cz.alvevo.cncdatatransfer;

/**
 * Runs on the handler's thread after ApplyBooleanRunnable. It ends the async task, then reports
 * the stored value.
 */
class ApplyBooleanResultRunnable implements Runnable {
    final ApplyBooleanRunnable task;
    ApplyBooleanResultRunnable(ApplyBooleanRunnable t) { task=t; }

    @Override
    public void run() {
        task.fileManager.endAsyncTask();
        task.fileManager.listener.onFileLoaded(task.file, task.value);
    }
}
