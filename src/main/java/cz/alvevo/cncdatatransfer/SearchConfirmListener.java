/*
 * On any dialog click, converts the current text of the given EditText to a String and passes it
 * to the activity's applySearch; it does not check which button was pressed.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchConfirmListener implements DialogInterface.OnClickListener
  {
    final MainActivity activity;
    final EditText text;

    SearchConfirmListener(MainActivity activity, EditText text)
      {
        this.activity = activity;
        this.text = text;
      }

    @Override
    public void onClick(DialogInterface dialog, int which)
      {
        activity.applySearch(text.getText().toString());
      }
  }
