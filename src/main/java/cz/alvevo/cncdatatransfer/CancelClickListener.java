/*
 * Dialog click handler that, for any button pressed, marks the owning InputProgressActivity's
 * result as RESULT_CANCELED and then finishes it.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final InputProgressActivity activity;

    CancelClickListener(InputProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result is set before finish so it is the one the activity delivers when it closes.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
