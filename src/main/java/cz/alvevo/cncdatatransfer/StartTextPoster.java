/*
 * Posted to the UI handler when a transfer stops before every byte is sent. It puts the start
 * label back on the activity's start/stop button.
 */
package cz.alvevo.cncdatatransfer;

class StartTextPoster
implements Runnable
{
    final TransferThread transferThread;
    
    StartTextPoster(TransferThread transferThread)
    {
        this.transferThread = transferThread;
    }
    
    @Override
    public void run()
    {
        transferThread.activity.startStopButton.setText(transferThread.activity.getString(R.string.start));
    }
}
