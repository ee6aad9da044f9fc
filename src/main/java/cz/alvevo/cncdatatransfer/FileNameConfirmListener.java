package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class FileNameConfirmListener implements DialogInterface.OnClickListener {
    final InputProgressActivity activity;
    final EditText fileNameInput;

    FileNameConfirmListener(InputProgressActivity activity, EditText fileNameInput) {
        this.activity = activity;
        this.fileNameInput = fileNameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The shared file item is filled from the dialog's name field, then returned under the
        // "FS_FILE" extra with RESULT_OK, and this activity closes.
        Intent returnIntent = new Intent();
        activity.file.setName(fileNameInput.getText().toString());
        activity.file.setPath(activity.buildFilePath(activity.targetFolder));
        activity.file.setSize(activity.getFileSize(activity.receivedFile));

        returnIntent.putExtra("FS_FILE",activity.file);
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }
}
