package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler by InitFileSystemTask when it finishes.
 *
 */
class InitDoneRunnable implements Runnable {
	final InitFileSystemTask owner;
	
	InitDoneRunnable(InitFileSystemTask owner){
		this.owner=owner;
	}
	
	@Override
	public void run() {
		// The async task is ended before the listener is notified, both on the handler's thread.
		owner.processor.endAsyncTask();
		owner.processor.listener.onInitFinished();
	}
}
