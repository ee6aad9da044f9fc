/*
 * Refreshes the input screen on the handler's thread. It notifies the line adapter, and scrolls to
 * the last item only when that index changed since the previous refresh. It then sets the action
 * bar subtitle to the parsed program name when that differs, and updates the serial status from
 * the USB service.
 */
package cz.alvevo.cncdatatransfer;

class UpdateViewRunnable implements Runnable {

    final ReadLoopTask readLoop;

    UpdateViewRunnable(ReadLoopTask readLoop) {
        this.readLoop = readLoop;
    }

    @Override
    public void run() {

        readLoop.activity.lineAdapter.notifyDataSetChanged();

        if (readLoop.activity.lineAdapter.getItemCount() >= 1) {
            if (readLoop.lastIndex != readLoop.activity.lineAdapter.getItemCount() - 1) {
                readLoop.activity.recyclerView.scrollToPosition(readLoop.activity.lineAdapter.getItemCount() - 1);
            }
            // lastIndex lives on the ReadLoopTask so refreshes compare against each other. For
            // example, 10 items store 9, and the next refresh scrolls only if the count has
            // changed.
            readLoop.lastIndex = readLoop.activity.lineAdapter.getItemCount() - 1;
        }

        if (!readLoop.activity.programFile.getProgramName().isEmpty()) {
            if (!readLoop.activity.actionBar.getSubtitle().toString().equals(readLoop.activity.programFile.getProgramName())) {
                readLoop.activity.actionBar.setSubtitle(readLoop.activity.programFile.getProgramName());
            }
        }

        readLoop.activity.serialStatus.updateFromService(readLoop.activity.usbService);

    }

}
