package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    final InputProgressActivity activity;

    BackKeyDismissListener(InputProgressActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back cancels and closes the activity. Other keys go on to the name field.
        if (keyCode== KeyEvent.KEYCODE_BACK) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return true;
        }
        return false;
    }
}
