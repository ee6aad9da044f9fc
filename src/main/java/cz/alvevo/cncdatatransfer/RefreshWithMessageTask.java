/*
 * Works like RefreshFolderTask, but after swapping in the new items and notifying the adapter it
 * shows the adapter's current folder and puts the given message in the search text field.
 */
package cz.alvevo.cncdatatransfer;

import java.util.ArrayList;

class RefreshWithMessageTask implements Runnable {
    final FileListAdapter adapter;
    final ArrayList items;
    final String message;

    RefreshWithMessageTask(FileListAdapter fileListAdapter, ArrayList items, String message) {
        this.adapter = fileListAdapter;
        this.items = items;
        this.message = message;
    }

    @Override
    public void run() {
        adapter.items = items;
        adapter.notifyDataSetChanged();

        MainActivity activity = (MainActivity)adapter.activity;

        // A disconnected file system overrides the writable flag when choosing the new-file button
        // state.
        if (adapter.fileSystem.isFileSystemConnected() == false) {
            activity.setNewButtonState(FileListAdapter.FileCreationState.DISCONNECTED);
        } else if (adapter.writable == false) {
            activity.setNewButtonState(FileListAdapter.FileCreationState.CANNOT_CREATE_FILE_OR_FOLDER);
        } else {
            activity.setNewButtonState(FileListAdapter.FileCreationState.CAN_CREATE_FILE_OR_FOLDER);
        }

        activity.setCurrentFolder(adapter.currentFolder.getPathFor(adapter.settings.fileSettings.getStorageType()));
        activity.showFilterText(adapter.searchFilter);
        activity.showSearchText(message);

    }
}
