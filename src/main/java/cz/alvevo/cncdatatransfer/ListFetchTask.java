package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.util.ArrayList;

class ListFetchTask
implements Runnable
{
    final FileSystem manager;
    final Folder source;
    final Handler handler;
    final String filter;
    
    ListFetchTask(FileSystem manager, Folder source, String filter, Handler handler)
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
        handler.post(new ListTransferRunnable(this, items));
    }
}
