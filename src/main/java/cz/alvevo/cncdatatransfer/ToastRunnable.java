package cz.alvevo.cncdatatransfer;

import android.widget.Toast;

/**
 * Shows a short toast with the given message.
 */
class ToastRunnable implements Runnable {

    /**
     * The message to be displayed
     */
    final String message;
    /**
     * The instance that has created this object.
     */
    final FileListAdapter owner;

    /**
     * Constructor.
     *
     * @param fileListAdapter The instance that has created this object.
     * @param message         The message to be displayed
     */
    ToastRunnable(FileListAdapter fileListAdapter, String message) {
        this.owner = fileListAdapter;
        this.message = message;
    }

    @Override
    public void run() {

        // A toast must be created on a thread with a Looper, normally the UI thread, so this
        // runnable has to run there.
        Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
    }
}
