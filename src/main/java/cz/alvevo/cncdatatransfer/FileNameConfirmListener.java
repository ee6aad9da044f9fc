/*
 * Handles a click on the file-name dialog: fills the activity's selectedFile, returns it as the
 * FS_FILE extra with RESULT_OK, then finishes the activity.
 */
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
        Intent returnIntent = new Intent();
        // The name is taken as typed, even when empty; the path is what writeTempFile returns for
        // receivedData, and the description is what writeListingFile returns for programFile.
        activity.selectedFile.setName(fileNameInput.getText().toString());
        activity.selectedFile.setPath(activity.writeTempFile(activity.receivedData));
        activity.selectedFile.setDescription(activity.writeListingFile(activity.programFile));

        returnIntent.putExtra("FS_FILE",activity.selectedFile);
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }
}
