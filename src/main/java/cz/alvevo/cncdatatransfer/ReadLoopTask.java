/*
 * Background reader loop for InputProgressActivity. It opens the USB port if needed, raises DTR
 * and RTS, then polls readData until the activity's stopRequested flag is set. Each non-empty
 * chunk is appended to activity.receivedData, the whole buffer is re-parsed into programFile, and
 * the chunk text is posted to the handler for display. A view refresh is posted at most about
 * every 200 ms. If the receive timeout expires, the loop sets stopRequested itself and finally
 * posts StopReadRunnable.
 */
package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.io.ByteArrayOutputStream;

class ReadLoopTask implements Runnable {
    final InputProgressActivity activity;
    final Handler handler;

    private boolean timedOut;
    byte[] buffer;

    /**
     * Index of the last list item seen by UpdateViewRunnable, which reads and updates it.
     */
    int lastIndex;

    ReadLoopTask(InputProgressActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.timedOut = false;
        this.lastIndex = 0;
    }

    @Override
    public void run() {
        if (!activity.usbService.isPortOpen()) {
            activity.usbService.openPort();
        }

        activity.usbService.setDtr(true);
        activity.usbService.setRts(true);

        // timeStart stays 0 until the first chunk arrives, so the timeout only counts after data
        // starts.
        long timeStart = 0;

        while (!activity.stopRequested.get()) {

            // stop once no data has arrived within the configured timeout
            if (activity.settings.serialSettings.getTimeout() != 0 && timeStart != 0 && System.currentTimeMillis() > timeStart + activity.settings.serialSettings.getTimeoutMillis()) {
                timedOut = true;
                activity.stopRequested.set(true);
            }

            buffer = activity.usbService.readData();

            if (buffer.length > 0) {
                activity.receiving = true;
                timeStart = System.currentTimeMillis();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    byteArrayOutputStream.write(activity.receivedData);
                    byteArrayOutputStream.write(buffer);
                    activity.receivedData = byteArrayOutputStream.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // parse gets the full accumulated data each time, not just the new chunk.
                activity.programFile.parse(activity.receivedData);
            } else {
                try {
                    // Waits 10 ms after an empty read before polling again.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (buffer.length > 0) {

                String plainBuf = new String(buffer);

                handler.post(new ShowMessageRunnable(this, plainBuf));

            }

            long currentTime = System.currentTimeMillis();
            if (currentTime > activity.startTime + 200) {
                activity.startTime = currentTime;

                handler.post(new UpdateViewRunnable(this));
            }
        }

        // StopReadRunnable is posted only for a timeout, not when another caller set
        // stopRequested.
        if (timedOut) {
            handler.post(new StopReadRunnable(this));

        }

    }
}
