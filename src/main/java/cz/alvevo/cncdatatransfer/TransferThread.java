/*
 * Sends the activity's file bytes through the USB service in chunks of up to 16 bytes, posting log
 * text and progress updates to the activity's handler. The loop runs until every byte is written
 * or the activity's cancelled flag is set, and the activity's sending flag stays true for the
 * whole run. At the end the port is closed, and either the completion runnable or the start-label
 * runnable is posted.
 */
package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.util.Arrays;

class TransferThread
implements Runnable
{
    final OutputProgressActivity activity;
    final Handler handler;
    /**
     * Text written since the last log post, emptied after each post.
     */
    String pending;
    final int chunkSize;
    int position;
    int bytesWritten;
    
    TransferThread(OutputProgressActivity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
        pending = "";
        chunkSize = 16;
    }
    
    @Override
    public void run()
    {
        activity.sending.set(true);
        activity.usbService.openPort();
        String chunkString;
        int progress;
        activity.logDebug("createTransferThread run");
        position = 0;
        while(!activity.cancelled.get() && position < activity.fileBytes.length)
        {
            byte[] chunk = null;
            try
            {
                if(activity.usbService.isClearToSend())
                {
                    // Takes a full chunk when one fits, otherwise the remaining tail. For example,
                    // 40 bytes at position 32 gives 8 bytes.
                    if(position + chunkSize - 1 < activity.fileBytes.length)
                        chunk = Arrays.copyOfRange(activity.fileBytes, position, position + chunkSize);
                    else
                        chunk = Arrays.copyOfRange(activity.fileBytes, position, activity.fileBytes.length);
                    // writeData may write fewer bytes than offered. Position advances only by the
                    // count actually written, so the rest is offered again on the next pass.
                    bytesWritten = activity.usbService.writeData(chunk);
                }
                else
                    bytesWritten = 0;
                if(bytesWritten > 0)
                {
                    // Only the written part of the chunk is logged, decoded with the default
                    // charset.
                    pending += new String(Arrays.copyOfRange(chunk, 0, bytesWritten));
                    position += bytesWritten;
                }
                else
                {
                    // Waiting data
                    if(position == 0)
                        Thread.sleep(500);
                    else
                        Thread.sleep(100);
                }
            } catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            if(!pending.isEmpty())
            {
                // Non-ASCII characters are shown as question marks before the text goes to the
                // log.
                chunkString = pending.replaceAll("[^\\x00-\\x7F]", "?");
                handler.post(new AppendLogRunnable(this, chunkString));
                pending = "";
            }
            // Example: position 8 of 40 bytes gives 20 percent.
            progress = (int) ((double) position / activity.fileBytes.length * 100);
            long time = System.currentTimeMillis();
            if(time > activity.startTime + 100) // Update at most every 100 ms
            {
                // startTime is overwritten with each post time, so it holds the time of the last
                // progress update.
                activity.startTime = time;
                handler.post(new ProgressUpdateRunnable(this, progress));
            }
        }
        // End of the thread
        activity.usbService.closePort();
        // Position reaching the length means everything was sent. Otherwise the loop stopped on
        // cancel and the button returns to Start.
        if(position >= activity.fileBytes.length)
            handler.post(new TransferCompleteRunnable(this));
        else
            handler.post(new StartTextPoster(this));
        activity.logDebug("createTransferThread end");
        // Cleared last, after the port is closed and the final runnable is posted.
        activity.sending.set(false);
    }
}
