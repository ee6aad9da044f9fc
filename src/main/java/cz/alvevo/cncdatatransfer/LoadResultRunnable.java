package cz.alvevo.cncdatatransfer;

/**
 * Runs on the handler thread. It ends the async task before handing the listing and connection
 * flags to the listener.
 */
class LoadResultRunnable implements Runnable
  {
    final PrepareTransferRunnable parent;
    final FileListing result;

    LoadResultRunnable(PrepareTransferRunnable parent, FileListing result)
      {
        this.parent = parent;
        this.result = result;
      }

    @Override
    public void run()
      {
        parent.controller.endAsyncTask();
        parent.controller.listener.onFileListLoaded(result.getItems(), result.getFolder(), parent.handler, parent.controller.fileSystemConnected, parent.controller.ready);
      }
  }
