/*
 * Dialog click handler whose onClick does nothing, so the button only closes the AlertDialog as
 * AlertDialog buttons do by default.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

// Cancel button of the filter dialog.
class EmptyClickListener implements DialogInterface.OnClickListener{
	final MainActivity activity;

	EmptyClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
	}
}
