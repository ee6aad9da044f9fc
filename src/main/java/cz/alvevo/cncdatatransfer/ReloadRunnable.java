/*
 * Ends the owner's async task first, then tells the owner's listener that the data changed for the
 * holder's handler.
 */
package cz.alvevo.cncdatatransfer;

class ReloadRunnable implements Runnable {

    CreateFileTask holder;

    ReloadRunnable(CreateFileTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.owner.endAsyncTask();
        holder.owner.listener.onDataChanged(holder.handler);
    }
}
