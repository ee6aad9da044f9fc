/*
 * Completion step for FolderCreateTask: ends the async task, then calls onDataChanged with that
 * task's handler.
 */
package cz.alvevo.cncdatatransfer;

class FolderCreateDoneRunnable implements Runnable {
   final FolderCreateTask owner;

   FolderCreateDoneRunnable(FolderCreateTask owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.manager.endAsyncTask();
      this.owner.manager.listener.onDataChanged(this.owner.handler);
   }
}
