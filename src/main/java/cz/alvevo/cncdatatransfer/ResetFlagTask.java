package cz.alvevo.cncdatatransfer;

/**
 *  Resets the activity's back-press flag.
 */
class ResetFlagTask implements Runnable {
    final MainActivity activity;

    ResetFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clears backPressedOnce unconditionally, without checking any other state.
        activity.backPressedOnce = false;
    }
}
