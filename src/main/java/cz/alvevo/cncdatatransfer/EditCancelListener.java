package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * On cancel, sets the activity's loadCancelled flag before finishing it.
 */
class EditCancelListener implements DialogInterface.OnCancelListener {
    EditFileActivity activity;

    EditCancelListener(EditFileActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.loadCancelled.set(true);
        activity.finish();
    }
}
