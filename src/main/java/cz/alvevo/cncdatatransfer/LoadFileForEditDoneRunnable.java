package cz.alvevo.cncdatatransfer;

/**
 * Runs on the handler's thread after LoadFileForEditTask. It ends the async task, then reports
 * the stored readWrite flag.
 */
class LoadFileForEditDoneRunnable implements Runnable {
    final LoadFileForEditTask task;
    LoadFileForEditDoneRunnable(LoadFileForEditTask t) { task=t; }

    @Override
    public void run() {
        task.fileManager.endAsyncTask();
        task.fileManager.listener.onFileLoaded(task.file, task.readWrite);
    }
}
