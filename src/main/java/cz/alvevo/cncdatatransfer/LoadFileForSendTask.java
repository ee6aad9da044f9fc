package cz.alvevo.cncdatatransfer;

import android.os.Handler;

class LoadFileForSendTask implements Runnable
  {

    final FileSystem controller;
    final FileItem job;
    final Handler handler;

    LoadFileForSendTask(FileSystem controller, FileItem job, Handler handler)
      {
        this.controller = controller;
        this.job = job;
        this.handler = handler;
      }

    /**
     * Saves on the calling thread, then posts completion so the listener runs on the handler's
     * thread.
     */
    @Override
    public void run()
      {
        controller.loadFileToTemp(job);
        handler.post(new LoadFileForSendDoneRunnable(this));
      }

  }
