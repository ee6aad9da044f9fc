package cz.alvevo.cncdatatransfer;

/**
 * Ends the checker's async task first, then reports the stored existence result to the listener.
 */
class CheckFileDoneRunnable implements Runnable
{
    final FileSystem.OperationResult result;
    final CheckFileExistsRunnable parent;

    CheckFileDoneRunnable(CheckFileExistsRunnable cheker, FileSystem.OperationResult answer)
    {
        parent = cheker;
        result = answer;
    }

    @Override
    public void run()
    {
        parent.fileManager.endAsyncTask();

        CheckFileExistsRunnable checker = parent;
        checker.fileManager.listener.onFileExistsChecked(checker.file, result);
    }
}
