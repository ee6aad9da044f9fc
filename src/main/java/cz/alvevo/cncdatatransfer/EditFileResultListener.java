package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class EditFileResultListener implements DialogInterface.OnClickListener {
    final EditFileActivity activity;

    EditFileResultListener(EditFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, such as a neutral one, does nothing and leaves the activity open.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("FS_FILE", activity.file);
                // Saves before finishing, so the caller receiving FS_FILE can reload the written
                // content. A failed save keeps the editor open with its text. Cancel returns
                // without saving.
                if (!activity.saveFile(activity.file.getPath(), activity.editText.getText().toString())) {
                    break;
                }
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
        }
    }
}
