package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class RenameTask implements Runnable {

    final FileSystem manager;
    final Item command;
    final String data;
    final Handler handler;

    RenameTask(FileSystem p_manager, Item p_command, String p_data, Handler p_handler) {
        manager = p_manager;
        command = p_command;
        data = p_data;
        handler = p_handler;
    }

    @Override
    public void run() {
        // Posting follows renameItem, so the end callback runs only after the rename call returns.
        manager.renameItem(command, data);

        // Posted before listener.onDataChanged is called from this worker thread. Both receive the
        // same handler.
        handler.post(new RenameDoneRunnable(this));

        manager.listener.onDataChanged(handler);
    }

}
