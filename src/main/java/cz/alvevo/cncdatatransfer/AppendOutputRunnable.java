package cz.alvevo.cncdatatransfer;

class AppendOutputRunnable implements Runnable {

    FileReadTask holder;

    AppendOutputRunnable(FileReadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {

        // Moves the pending chunk into the builder and the progress bar, counting characters. It
        // reaches the editor only in ReadWrite mode.
        if (!holder.content.isEmpty()) {

            synchronized (holder) {
                holder.activity.contentBuilder.append(holder.content);
                holder.activity.progressDialog.incrementProgressBy(holder.content.length());

                if (holder.activity.accessMode == EditFileActivity.AccessMode.ReadWrite) {
                    holder.activity.editText.append(holder.content);
                }

                // clear the current content buffer
                holder.content = "";
            }
        }
    }

}
