package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class LoadFileForSendTask implements Runnable
  {

    final FileSystem controller;
    final FileItem file;
    final Handler handler;

    LoadFileForSendTask(FileSystem controller, FileItem file, Handler handler)
      {
        this.controller = controller;
        this.file = file;
        this.handler = handler;
      }

    /**
     * Loads on the calling thread, then posts completion so the listener runs on the handler's
     * thread.
     */
    @Override
    public void run()
      {
        controller.loadFileToTemp(file);
        handler.post(new LoadFileForSendDoneRunnable(this));
      }

  }
