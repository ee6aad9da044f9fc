/*
 * Dialog click handler that dismisses the dialog reporting the click, whichever button was
 * pressed.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

// Closes the about dialog.
class DismissClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	DismissClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		dialog.dismiss();
	}
}
