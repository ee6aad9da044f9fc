package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Applies the starred flag to an item on a worker thread.
 *
 */
class SetStarredTask implements Runnable {
	final FileSystem processor;
	final Item item;
	final Boolean starred;
	final Handler handler;
	
	SetStarredTask(FileSystem processor, Item item, Boolean starred, Handler handler){
		this.processor=processor;
		this.item = item;
		this.starred	= starred;
		this.handler = handler;
	}
	
	/**
	 * The flag is applied on this thread before SetStarredDoneRunnable is posted to the handler and
	 * before the listener is notified.
	 */
	@Override
	public void run() {
		processor.applyStarred(item, starred);
    	
	    handler.post(new SetStarredDoneRunnable(this));
     	processor.listener.onDataChanged(handler);
     	
	}
	
}
