package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.util.ArrayList;

class SearchTask
implements Runnable
{
    final FileSystem manager;
    final Folder source;
    final Handler handler;
    final String filter;
    
    SearchTask(FileSystem manager, Folder source, String filter, Handler handler)
    {
        this.manager = manager;
        this.source = source;
        this.filter = filter;
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        ArrayList items = manager.searchFiles(source, filter);
        handler.post(new SearchDoneRunnable(this, items));
    }
}
