/*
 * Puts the transfer screen into its finished state when run. The bar and the percent label show
 * 100, the start/stop button is relabelled for a re-upload, the serial status is reset, and the
 * log list is redrawn and scrolled to its end.
 */
package cz.alvevo.cncdatatransfer;

class TransferCompleteRunnable implements Runnable
  {

    final TransferThread callbacks;

    TransferCompleteRunnable(TransferThread callbacks)
      {
        this.callbacks = callbacks;
      }

    @Override
    public void run()
      {
        callbacks.activity.progressBar.setProgress(100);
        callbacks.activity.percentText.setText(callbacks.activity.getString(R.string.percent, 100));
        callbacks.activity.startStopButton.setText(callbacks.activity.getString(R.string.reupload));
        callbacks.activity.serialPortStatus.resetStatus();
        callbacks.activity.progressAdapter.notifyDataSetChanged();
        callbacks.activity.progressList.scrollToPosition(callbacks.activity.progressAdapter.getItemCount() - 1);
      }
  }
