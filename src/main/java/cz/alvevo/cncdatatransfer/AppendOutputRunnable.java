/*
 * Copies the chunk of text the read task has collected into the activity's content buffer. It
 * advances the progress dialog by the chunk's character count and, in ReadWrite mode, also appends
 * the chunk to the editor. It then empties the chunk. The copy and the reset are both done while
 * holding the task's monitor.
 */
package cz.alvevo.cncdatatransfer;

class AppendOutputRunnable implements Runnable {

    FileReadTask task;

    AppendOutputRunnable(FileReadTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        if (!task.content.isEmpty()) {

            synchronized (task) {
                task.activity.contentBuilder.append(task.content);
                task.activity.progressDialog.incrementProgressBy(task.content.length());

                if (task.activity.accessMode == EditFileActivity.AccessMode.ReadWrite) {
                    task.activity.editText.append(task.content);
                }

                // clear the current content buffer
                task.content = "";
            }
        }
    }

}
