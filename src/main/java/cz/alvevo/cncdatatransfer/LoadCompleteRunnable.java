/*
 * Finishes a file load on the activity's side. Any error from the read task is shown in a long
 * toast. In ReadOnly mode the collected text is passed to the highlighting view, and a failure
 * there is ignored. In ReadWrite mode the cursor moves to the start and the text watcher is
 * attached again. In both modes the progress dialog is dismissed.
 */
package cz.alvevo.cncdatatransfer;

import android.widget.Toast;

class LoadCompleteRunnable implements Runnable {

    FileReadTask task;

    LoadCompleteRunnable(FileReadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.error != null) {
            Toast.makeText(task.activity, task.error, Toast.LENGTH_LONG).show();
        }

        if (task.activity.accessMode == EditFileActivity.AccessMode.ReadOnly) {

            try {
                // highlight the text
                task.activity.highlightView.setSource(task.activity.contentBuilder.toString());
            } catch (Exception ex) {
                // highlighting failed, continue without it
            }

            task.activity.progressDialog.dismiss();
        }

        if (task.activity.accessMode == EditFileActivity.AccessMode.ReadWrite) {

            task.activity.editText.setSelection(0);
            task.activity.editText.addTextChangedListener(task.activity.textWatcher);

            task.activity.progressDialog.dismiss();
        }
    }
}
