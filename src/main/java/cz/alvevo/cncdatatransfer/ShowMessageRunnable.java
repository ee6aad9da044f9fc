/*
 * When run, appends the held message to the line adapter of the activity reached through its
 * ReadLoopTask owner.
 */
package cz.alvevo.cncdatatransfer;

class ShowMessageRunnable implements Runnable {
    final ReadLoopTask owner;
    final String message;

    ShowMessageRunnable(ReadLoopTask owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.activity.lineAdapter.appendText(this.message);
    }
}
