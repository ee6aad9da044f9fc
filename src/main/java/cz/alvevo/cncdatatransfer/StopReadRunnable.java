/*
 * Posted by ReadLoopTask after a receive timeout; on the handler's thread it calls the activity's
 * stopAndExit.
 */
package cz.alvevo.cncdatatransfer;

class StopReadRunnable implements Runnable {

    final ReadLoopTask readLoop;

    StopReadRunnable(ReadLoopTask readLoop) {
        this.readLoop = readLoop;
    }

    @Override
    public void run() {
        readLoop.activity.stopAndExit();

    }

}
