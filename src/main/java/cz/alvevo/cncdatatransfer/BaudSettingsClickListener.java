/*
 * Collects the four serial-port choices from a dialog's spinners and hands them to the owning
 * quick-setup listener's status object for saving, then closes the dialog.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

class BaudSettingsClickListener implements DialogInterface.OnClickListener {
    final QuickSetupClickListener owner;
    final View view;

    BaudSettingsClickListener(QuickSetupClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so any button wired to this listener saves the current
        // spinner selections.
        Spinner baudSpinner = view.findViewById(R.id.baudrateSpinner) ;
        Spinner paritySpinner = view.findViewById(R.id.paritySpinner) ;
        Spinner dataSpinner = view.findViewById(R.id.databitsSpinner) ;
        Spinner stopSpinner = view.findViewById(R.id.stopbitsSpinner) ;
        owner.status.saveSerialSettings(baudSpinner, paritySpinner, dataSpinner, stopSpinner);
        dialog.dismiss();
    }
}
