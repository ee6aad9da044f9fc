package cz.alvevo.cncdatatransfer;

/**
 *  Resets the activity's back-press flag.
 */
class ResetBackPressedTask implements Runnable {
    final MainActivity activity;

    ResetBackPressedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clears backPressedOnce unconditionally, without checking any other state.
        activity.backPressedOnce = false;
    }
}
