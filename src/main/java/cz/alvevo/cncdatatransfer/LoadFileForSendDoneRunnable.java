package cz.alvevo.cncdatatransfer;

/**
 * Posted after the file is loaded. It ends the async task before notifying the listener.
 */
class LoadFileForSendDoneRunnable implements Runnable
  {

    final LoadFileForSendTask parent;

    LoadFileForSendDoneRunnable(LoadFileForSendTask parent)
      {
        this.parent = parent;
      }

    @Override
    public void run()
      {
        parent.controller.endAsyncTask();
        parent.controller.listener.onFileReadyToSend(parent.file);
      }

  }
