package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.util.ArrayList;

class ListFetchTask
implements Runnable
{
    final FileSystem manager;
    final Folder source;
    final Handler handler;
    final String path;
    
    ListFetchTask(FileSystem manager, Folder source, String path, Handler handler)
    {
        this.manager = manager;
        this.source = source;
        this.path = path;
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        ArrayList items = manager.searchFiles(source, path);
        handler.post(new ListTransferRunnable(this, items));
    }
}
