package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class FileListTask implements Runnable
  {
    final FileSystem controller;
    final Folder target;
    final Handler handler;

    FileListTask(FileSystem controller, Folder target, Handler handler)
      {
        this.controller = controller;
        this.target = target;
        this.handler = handler;
      }

    @Override
    public void run()
      {
        // Reads the folder on the current thread. The result returns through handler as a
        // FileListDoneRunnable.
        FileListing result = controller.getFileList(target);
        handler.post(new FileListDoneRunnable(this, result));
      }

  }
