package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Runs the file system's init on a worker thread,
 * then posts InitDoneRunnable to the handler.
 */

class InitFileSystemTask implements Runnable {
	final FileSystem processor;
	final Handler handler;
	
	InitFileSystemTask(FileSystem processor, Handler handler){
		this.processor=processor;
		this.handler = handler;
	}
	
	@Override
	public void run() {

		// The result of init is discarded; InitDoneRunnable is posted after it returns, whatever
		// it returned.
		processor.init();
	
	    handler.post(new InitDoneRunnable(this));
		
	}
	
}
