package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Runs the file manager's busy check on a worker thread,
 * then posts ReadFinishTask to the handler.
 */

class ProgressTask implements Runnable {
	final FileSystem processor;
	final Handler handler;
	
	ProgressTask(FileSystem processor, Handler handler){
		this.processor=processor;
		this.handler = handler;
	}
	
	@Override
	public void run() {

		// The result of init is discarded; ReadFinishTask is posted after it returns, whatever
		// it returned.
		processor.init();
	
	    handler.post(new ReadFinishTask(this));
		
	}
	
}
