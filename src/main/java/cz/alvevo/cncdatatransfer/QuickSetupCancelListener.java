/*
 * Handles a dialog button press by dismissing the dialog, whichever button was pressed; the owning
 * QuickSetupClickListener passed at construction is kept in a field.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class QuickSetupCancelListener implements DialogInterface.OnClickListener {
    final QuickSetupClickListener owner;

    QuickSetupCancelListener(QuickSetupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog without applying anything.
        dialog.dismiss();
    }
}
