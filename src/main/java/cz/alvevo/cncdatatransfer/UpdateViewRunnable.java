package cz.alvevo.cncdatatransfer;

/**
 * Posted by ReadLoopTask at most about every 200 ms. It touches views, so it runs on the handler's
 * thread.
 */
class UpdateViewRunnable implements Runnable {

    final ReadLoopTask readLoop;

    UpdateViewRunnable(ReadLoopTask readLoop) {
        this.readLoop = readLoop;
    }

    @Override
    public void run() {

        readLoop.activity.messageAdapter.c();

        if (readLoop.activity.messageAdapter.a() >= 1) {
            // The list call is skipped when the last index equals the one from the previous
            // update.
            if (readLoop.lastIndex != readLoop.activity.messageAdapter.a() - 1) {
                readLoop.activity.messageList.h(readLoop.activity.messageAdapter.a() - 1);
            }
            // Recorded so that the next update can tell whether new messages arrived.
            readLoop.lastIndex = readLoop.activity.messageAdapter.a() - 1;
        }

        if (!readLoop.activity.dataParser.getTitle().isEmpty()) {
            // The title is set only when it differs from the text already shown.
            if (!readLoop.activity.titleBar.h().toString().equals(readLoop.activity.dataParser.getTitle())) {
                readLoop.activity.titleBar.a(readLoop.activity.dataParser.getTitle());
            }
        }

        readLoop.activity.statusView.update(readLoop.activity.port);

    }

}
