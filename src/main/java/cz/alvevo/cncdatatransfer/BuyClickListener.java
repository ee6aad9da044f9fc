/*
 * Starts the unlimited-version purchase for the stored activity when a dialog button wired to this
 * listener is pressed.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.content.DialogInterface;

class BuyClickListener implements DialogInterface.OnClickListener {

    Activity activity;
    PurchaseManager proVersion;

    BuyClickListener(PurchaseManager proVersion, Activity activity) {
        this.proVersion = proVersion;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        proVersion.purchaseUnlimited(activity);
    }

}
