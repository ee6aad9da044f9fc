package cz.alvevo.cncdatatransfer;

/**
 *  Resets the activity's busy flag.
 */
class ResetFlagTask implements Runnable {
    final MainActivity activity;

    ResetFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clears busy unconditionally, without checking any other state.
        activity.busy = false;
    }
}
