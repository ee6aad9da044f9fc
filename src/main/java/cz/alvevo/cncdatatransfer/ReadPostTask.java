package cz.alvevo.cncdatatransfer;

/**
 * Posted to the handler after IntCommandTask has applied its value;
 * ends the file manager's async task.
 *
 */
class ReadPostTask implements Runnable {
	final IntCommandTask task;
	
	ReadPostTask(IntCommandTask task){
		this.task=task;
	}
	
	@Override
	public void run() {
		// Runs on the handler's looper thread, not on the worker thread.
		task.processor.endAsyncTask();
	}
}
