/*
 * Dialog click handler that reads the current text of the given EditText when a button is pressed
 * and passes it to the activity's applyFilter as a String.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;
import android.widget.EditText;

// Applies the typed filter when OK is pressed.
class FilterConfirmListener implements DialogInterface.OnClickListener{
    final MainActivity activity;
    final EditText input;

    FilterConfirmListener(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        activity.applyFilter(input.getText().toString());
    }
}
