/*
 * Delivers a listing read by FileListTask to the listener on the handler's thread, ending the
 * async task first.
 */
package cz.alvevo.cncdatatransfer;

class FileListDoneRunnable implements Runnable
  {
    final FileListTask parent;
    final FileListing result;

    FileListDoneRunnable(FileListTask parent, FileListing result)
      {
        this.parent = parent;
        this.result = result;
      }

    @Override
    public void run()
      {
        parent.controller.endAsyncTask();
        // The connected and ready flags are read from the file system when this runs, not when the
        // listing was made.
        parent.controller.listener.onFileListLoaded(result.getItems(), result.getFolder(), parent.handler, parent.controller.fileSystemConnected, parent.controller.ready);
      }
  }
