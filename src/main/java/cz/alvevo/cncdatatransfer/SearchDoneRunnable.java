package cz.alvevo.cncdatatransfer;

import java.util.ArrayList;

class SearchDoneRunnable implements Runnable
  {
    final SearchTask context;
    final ArrayList list;

    SearchDoneRunnable(SearchTask context, ArrayList list)
      {
        this.context = context;
        this.list = list;
      }

    @Override
    public void run()
      {
        // Same order as the other result runnables: end the async task, then deliver the list with
        // its folder, handler and filter.
        context.manager.endAsyncTask();
        context.manager.listener.onFileSearched(list, context.folder, context.handler, context.manager.fileSystemConnected, context.filter);
      }

  }
