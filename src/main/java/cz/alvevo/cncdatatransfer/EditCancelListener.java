package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

/**
 * On cancel, sets the activity's loading flag before finishing it.
 */
class EditCancelListener implements DialogInterface.OnCancelListener {
    EditFileActivity activity;

    EditCancelListener(EditFileActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.loading.set(true);
        activity.finish();
    }
}
