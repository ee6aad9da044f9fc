package cz.alvevo.cncdatatransfer;

class FileCheckResultTask implements Runnable {
    final FileListAdapter browser;
    final FileSystem.OperationResult conflict;
    final FileItem file;

    FileCheckResultTask(FileListAdapter browser, FileSystem.OperationResult conflict, FileItem file) {
        this.browser = browser;
        this.conflict = conflict;
        this.file = file;
    }

    /**
     * A successful check means the target already exists, so overwrite is confirmed first;
     * otherwise saveFile runs directly, which creates the file.
     */
    @Override public void run() {
        if (conflict.isSuccess()) {
            browser.confirmOverwrite(file, conflict);
        } else {
            browser.saveFile(file);
        }
    }
}
