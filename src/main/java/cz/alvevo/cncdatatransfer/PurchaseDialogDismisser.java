/*
 * onClick only dismisses the dialog it receives, whatever button was pressed. The purchase manager
 * passed in is just stored.
 */
package cz.alvevo.cncdatatransfer;

import android.content.DialogInterface;

class PurchaseDialogDismisser implements DialogInterface.OnClickListener {

    PurchaseManager purchaseManager;

    PurchaseDialogDismisser(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
