package cz.alvevo.cncdatatransfer;

import android.os.Handler;

/**
 * Applies a color value to an item on a worker thread.
 *
 */
class SetColorTask implements Runnable {
	final FileSystem processor;
	final Item item;
	final int color;
	final Handler handler;
	
	SetColorTask(FileSystem processor, Item item, int color, Handler handler){
		this.processor=processor;
		this.item = item;
		this.color	= color;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// The color is applied on the worker thread first; SetColorDoneRunnable, which ends the async
		// task, is posted only afterwards.
		processor.applyColor(item, color);			
    	
	    handler.post(new SetColorDoneRunnable(this));
     	processor.listener.onDataChanged(handler);
     	
	}
	
}
