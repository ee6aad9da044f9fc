/*
 * Completion step of SetStarredTask, posted to its handler, that only ends the async task.
 */
package cz.alvevo.cncdatatransfer;

class SetStarredDoneRunnable implements Runnable {
    final SetStarredTask owner;

    SetStarredDoneRunnable(SetStarredTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.processor.endAsyncTask();
    }
}
