package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final QuickSetupClickListener owner;

    DismissListener(QuickSetupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog without applying anything.
        dialog.dismiss();
    }
}
