/*
 * Toggles a transfer with a single button, using the activity's sending flag. When nothing is
 * being sent, it sets sending, relabels the button to stop, clears the log, clears the cancel flag
 * and starts a fresh worker thread. Otherwise it sets the cancel flag, closes the USB port and
 * resets the status.
 */
package cz.alvevo.cncdatatransfer;

import android.view.View;

class TransferToggleClickListener implements View.OnClickListener
  {
    final OutputProgressActivity activity;

    TransferToggleClickListener(OutputProgressActivity activity)
      {
        this.activity = activity;
      }

    @Override
    public void onClick(View view)
      {
        if (!activity.sending.get())
          {
            activity.sending.set(true);
            activity.startStopButton.setText(activity.getString(R.string.stop));
            activity.progressAdapter.clear();
            activity.progressAdapter.notifyDataSetChanged();
            // start transferring process
            activity.cancelled.set(false);
            // A new thread object is made for each start, because a Java Thread can be started
            // only once.
            activity.worker = activity.createWorkerThread();
            activity.worker.start();
            activity.logDebug("transferThread.start()");
          } else
          {
            activity.cancelled.set(true);
            activity.usbService.closePort();
            activity.serialPortStatus.resetStatus();
            activity.logDebug("transferThread set terminate to true");
          }
      }
  }
