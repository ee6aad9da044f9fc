package cz.alvevo.cncdatatransfer;

/**
 * Refreshes the checker's folder first, then reports the stored existence result to the listener.
 */
class DeferredCallback implements Runnable
{
    final FileExistsCheck.ExistCheckCallback result;
    final CheckFileExistsRunnable parent;

    DeferredCallback(CheckFileExistsRunnable cheker, FileExistsCheck.ExistCheckCallback answer)
    {
        parent = cheker;
        result = answer;
    }

    @Override
    public void run()
    {
        parent.fileManager.refreshFolder();

        CheckFileExistsRunnable checker = parent;
        checker.fileManager.listener.onFileResult(checker.file, result);
    }
}
