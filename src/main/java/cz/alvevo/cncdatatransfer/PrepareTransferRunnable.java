package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class PrepareTransferRunnable implements Runnable
  {
    final FileSystem controller;
    final Folder target;
    final Handler handler;

    PrepareTransferRunnable(FileSystem controller, Folder target, Handler handler)
      {
        this.controller = controller;
        this.target = target;
        this.handler = handler;
      }

    @Override
    public void run()
      {
        // Reads the folder on the current thread. The result returns through handler as a
        // LoadResultRunnable.
        FileListing result = controller.getFileList(target);
        handler.post(new LoadResultRunnable(this, result));
      }

  }
