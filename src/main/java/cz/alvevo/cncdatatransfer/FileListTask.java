package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class FileListTask implements Runnable
  {
    final FileSystem controller;
    final Folder folder;
    final Handler handler;

    FileListTask(FileSystem controller, Folder folder, Handler handler)
      {
        this.controller = controller;
        this.folder = folder;
        this.handler = handler;
      }

    @Override
    public void run()
      {
        // Reads the folder on the current thread. The result returns through handler as a
        // FileListDoneRunnable.
        FileListing result = controller.getFileList(folder);
        handler.post(new FileListDoneRunnable(this, result));
      }

  }
