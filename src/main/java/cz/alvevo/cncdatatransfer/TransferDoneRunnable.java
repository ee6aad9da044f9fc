package cz.alvevo.cncdatatransfer;

/**
 * Posted after the file is saved. It ends the async task before notifying the listener.
 */
class TransferDoneRunnable implements Runnable
  {

    final TransferRunnable parent;

    TransferDoneRunnable(TransferRunnable parent)
      {
        this.parent = parent;
      }

    @Override
    public void run()
      {
        parent.controller.endAsyncTask();
        parent.controller.listener.onFileReadyToSend(parent.job);
      }

  }
