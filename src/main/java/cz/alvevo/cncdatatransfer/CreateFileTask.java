package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class CreateFileTask implements Runnable {

    final FileSystem owner;
    final FileItem target;
    final Handler handler;

    CreateFileTask(FileSystem owner, FileItem target, Handler uiHandler) {
        this.owner = owner;
        this.target = target;
        this.handler = uiHandler;
    }

    @Override
    public void run() {
        DebugLog.log(this, "createNewFileTaskThread BEGIN", true);
        if (target.hasPath()) {
            // saveTempToFile writes the working copy at the path back to the file first. The companion
            // ".DIR" file is written only when description files are enabled and the description
            // is non-null and non-empty.
            owner.saveTempToFile(target);
            if (target.getDescription() != null)
                if (owner.settings.fileSettings.isCreatePartProgramList() && !target.getDescription().isEmpty()) {
                    // the description is kept in a companion ".DIR" file
                    FileItem descriptionFile = target.createDescriptionItem();
                    descriptionFile.setName(target.getName() + ".DIR");
                    owner.saveTempToFile(descriptionFile);
                }
        } else {
            DebugLog.log(this, "createNewFileTaskThread createNewFile", true);
            owner.createNewFile(target);
        }
        // The reload is posted through the handler so the listing refreshes on the handler's
        // thread.
        handler.post(new ReloadRunnable(this));
        DebugLog.log(this, "createNewFileTaskThread END", true);
    }
}
