/*
 * Searches on a worker thread: run asks FileSystem.searchFiles for the folder's matches to the
 * filter, then posts the list to the handler, where SearchDoneRunnable ends the async task and
 * reports the result.
 */
package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.util.ArrayList;

class SearchTask
implements Runnable
{
    final FileSystem manager;
    final Folder folder;
    final Handler handler;
    final String filter;
    
    SearchTask(FileSystem manager, Folder folder, String filter, Handler handler)
    {
        this.manager = manager;
        this.folder = folder;
        this.filter = filter;
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        ArrayList items = manager.searchFiles(folder, filter);
        handler.post(new SearchDoneRunnable(this, items));
    }
}
