/*
 * A Runnable that, when run, appends its single message to the progress adapter of the activity
 * held by the given TransferThread.
 */
package cz.alvevo.cncdatatransfer;

class AppendLogRunnable implements Runnable
  {

    final TransferThread callbacks;
    final String message;

    AppendLogRunnable(TransferThread callbacks, String message)
      {
        this.callbacks = callbacks;
        this.message = message;
      }

    @Override
    public void run()
      {
        callbacks.activity.progressAdapter.appendText(message);
      }

  }
