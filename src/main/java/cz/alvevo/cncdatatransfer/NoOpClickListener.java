/*
 * A dialog button listener that does nothing on click and relies on the dialog closing itself when
 * one of its buttons is pressed.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
  {
    final MainActivity activity;

    NoOpClickListener(MainActivity activity)
      {
        this.activity = activity;
      }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
      {
        // dummy, close dialog window
      }
  }
