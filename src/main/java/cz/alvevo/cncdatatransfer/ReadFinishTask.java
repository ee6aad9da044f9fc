package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler by ProgressTask when it finishes.
 *
 */
class ReadFinishTask implements Runnable {
	final ProgressTask owner;
	
	ReadFinishTask(ProgressTask owner){
		this.owner=owner;
	}
	
	@Override
	public void run() {
		// The async task is ended before the listener is notified, both on the handler's thread.
		owner.processor.endAsyncTask();
		owner.processor.listener.onInitFinished();
	}
}
