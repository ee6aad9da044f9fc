package cz.alvevo.cncdatatransfer;

/**
 * Ends the checker's async task first, then reports the stored existence result to the listener.
 */
class CheckFileDoneRunnable implements Runnable
{
    final FileSystem.OperationResult result;
    final CheckFileExistsRunnable parent;

    CheckFileDoneRunnable(CheckFileExistsRunnable parent, FileSystem.OperationResult result)
    {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void run()
    {
        parent.fileManager.endAsyncTask();

        parent.fileManager.listener.onFileExistsChecked(parent.file, result);
    }
}
