package cz.alvevo.cncdatatransfer;

class FolderCheckResultTask implements Runnable {
    final FileListAdapter browser;
    final FileSystem.OperationResult conflict;
    final Folder folder;

    FolderCheckResultTask(FileListAdapter browser, FileSystem.OperationResult conflict, Folder folder) {
        this.browser = browser;
        this.conflict = conflict;
        this.folder = folder;
    }

    /**
     * A successful conflict check means the name is taken, so only a toast is shown and no folder
     * is created.
     */
    @Override public void run() {
        if (conflict.isSuccess()) {
            browser.callback.showMessage(browser.activity.getString(R.string.folder_already_exist));
        } else {
            browser.createFolder(folder);
        }
    }
}
