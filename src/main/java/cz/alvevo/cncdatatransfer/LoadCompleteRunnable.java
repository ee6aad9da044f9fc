package cz.alvevo.cncdatatransfer;

import android.widget.Toast;

class LoadCompleteRunnable implements Runnable {

    FileReadTask holder;

    LoadCompleteRunnable(FileReadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.error != null) {
            Toast.makeText(holder.activity, holder.error, Toast.LENGTH_LONG).show();
        }

        // Read-only mode highlights the whole text at once. If highlighting fails, the plain view
        // is kept.
        if (holder.activity.accessMode == EditFileActivity.AccessMode.ReadOnly) {

            try {
                // highlight the text
                holder.activity.highlightView.setSource(holder.activity.contentBuilder.toString());
            } catch (Exception ex) {
                // highlighting failed, continue without it
            }

            holder.activity.progressDialog.dismiss();
        }

        if (holder.activity.accessMode == EditFileActivity.AccessMode.ReadWrite) {

            holder.activity.editText.setSelection(0);
            // Attached only after the text is loaded, so the watcher sees edits made afterwards,
            // not the loading itself.
            holder.activity.editText.addTextChangedListener(holder.activity.textWatcher);

            holder.activity.progressDialog.dismiss();
        }
    }
}
