/*
 * Applies a new listing to the adapter and brings MainActivity's controls in line with it: the
 * new-file button state, the path of the given folder in the current storage type's form, the
 * filter text, and an empty search text.
 */
package cz.alvevo.cncdatatransfer;

import java.util.ArrayList;

class RefreshFolderTask implements Runnable {
    final FileListAdapter adapter;
    final ArrayList items;
    final Folder folder;

    RefreshFolderTask(FileListAdapter fileListAdapter, ArrayList items, Folder folder) {
        this.adapter = fileListAdapter;
        this.items = items;
        this.folder = folder;
    }

    @Override
    public void run() {
        // The list is assigned by reference, so later changes to the passed list show up in the
        // adapter.
        adapter.items = items;
        adapter.notifyDataSetChanged();

        // Disconnected takes priority. Otherwise, files and folders can be created only when
        // adapter.writable is true.
        if (adapter.fileSystem.isFileSystemConnected() == false) {
            ((MainActivity) adapter.activity).setNewButtonState(FileListAdapter.FileCreationState.DISCONNECTED);
        } else if (adapter.writable == false) {
            ((MainActivity) adapter.activity).setNewButtonState(FileListAdapter.FileCreationState.CANNOT_CREATE_FILE_OR_FOLDER);
        } else {
            ((MainActivity) adapter.activity).setNewButtonState(FileListAdapter.FileCreationState.CAN_CREATE_FILE_OR_FOLDER);
        }
        ((MainActivity) adapter.activity).setCurrentFolder(folder.getPathFor(adapter.settings.fileSettings.getStorageType()));
        ((MainActivity) adapter.activity).showFilterText(adapter.searchFilter);
        ((MainActivity) adapter.activity).showSearchText("");

    }
}
