package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler after SetColorTask has applied its value;
 * ends the file manager's async task.
 *
 */
class SetColorDoneRunnable implements Runnable {
	final SetColorTask task;
	
	SetColorDoneRunnable(SetColorTask task){
		this.task=task;
	}
	
	@Override
	public void run() {
		// Runs on the handler's looper thread, not on the worker thread.
		task.processor.endAsyncTask();
	}
}
