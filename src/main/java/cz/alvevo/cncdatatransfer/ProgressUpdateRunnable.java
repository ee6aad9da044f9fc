/*
 * When run, refreshes the transfer screen for one progress value. It redraws the log list and
 * scrolls to its last entry, sets the progress bar and the percent label, and refreshes the
 * serial-port status from the activity's current usbService.
 */
package cz.alvevo.cncdatatransfer;

class ProgressUpdateRunnable implements Runnable
  {

    final TransferThread callbacks;
    final int progress;

    ProgressUpdateRunnable(TransferThread callbacks, int progress)
      {
        this.callbacks = callbacks;
        this.progress = progress;
      }

    @Override
    public void run()
      {
        callbacks.activity.progressAdapter.notifyDataSetChanged();
        // The guard avoids scrollToPosition(-1) on an empty list.
        if (callbacks.activity.progressAdapter.getItemCount() >= 1)
          callbacks.activity.progressList.scrollToPosition(callbacks.activity.progressAdapter.getItemCount() - 1);
        callbacks.activity.progressBar.setProgress(progress);
        callbacks.activity.percentText.setText(callbacks.activity.getString(R.string.percent, progress));
        callbacks.activity.serialPortStatus.updateFromService(callbacks.activity.usbService);
      }

  }
