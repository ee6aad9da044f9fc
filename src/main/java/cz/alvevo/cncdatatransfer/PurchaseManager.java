/*
 * Tracks whether the one-time "unlimited" in-app product is owned and enforces the free limits
 * when it is not. A single eager instance is shared. startBilling must run first: it attaches the
 * activity as the PurchaseCallback, fetches the settings and creates the BillingProcessor that the
 * other billing methods use. The processor reports back through the IBillingHandler methods, which
 * recompute unlimitedVersionPurchased and notify the callback. The prompt dialogs each offer a Buy
 * button handled by BuyClickListener.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class PurchaseManager implements BillingProcessor.IBillingHandler {

    private static final PurchaseManager instance = new PurchaseManager();
    /**
     * Product id used both to query ownership and to start the purchase.
     */
    private final String unlimitedSku = "unlimited";
    /**
     * Stays false until the billing library reports the product owned, so limits apply while
     * billing is still starting.
     */
    private boolean unlimitedVersionPurchased = false;
    private PurchaseCallback callback;
    private AppSettings settings;
    private BillingProcessor billing;

    public static PurchaseManager getInstance() {
        return instance;
    }

    private PurchaseManager() {
    }

    interface PurchaseCallback {
        void onBillingReady();
        void onUnlimitedPurchased();
    }

    /**
     * Does nothing until startBilling has created billing, or while
     * billing.isOneTimePurchaseSupported() returns false.
     */
    final void purchaseUnlimited(Activity activity) {
        if (billing != null)
            if (billing.isOneTimePurchaseSupported())
                billing.purchase(activity, unlimitedSku);
    }

    /**
     * Fails fast with a RuntimeException when the activity does not implement PurchaseCallback.
     * Otherwise the later calls to callback.onBillingReady and onUnlimitedPurchased would have no
     * target.
     */
    private void attachCallback(Activity activity) {
        if (!(activity instanceof PurchaseCallback))
            throw new RuntimeException("PurchaseUtilsCallback not implemented in activity " + activity.getClass().getName());
        this.callback = (PurchaseCallback) activity;
    }

    @Override
    public void onBillingInitialized() {
        DebugLog.log(this, "onBillingInitialized", true);
        // Ownership is re-read from the billing library each time billing becomes ready, rather
        // than kept from earlier runs.
        unlimitedVersionPurchased = billing.isPurchased(unlimitedSku);
        DebugLog.log(this, "onBillingInitialized unlimitedVersionPurchased=" + unlimitedVersionPurchased, true);
        callback.onBillingReady();
    }

    public boolean isUnlimitedVersionPurchased() {
        return unlimitedVersionPurchased;
    }

    public void startBilling(Activity activity) {
        attachCallback(activity);
        settings = AppSettings.getInstance();
        billing = new BillingProcessor(activity, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID", this);
    }

    public void showNonLocalPrompt(Activity activity) {
        showConfirmDialog(activity,
                activity.getString(R.string.you_need_unlimited_for_non_local) + "\n\n" + activity.getString(R.string.unlimited_version_desc));
    }



    public void showBaudLimitPrompt(Activity activity) {
        showConfirmDialog(activity,
                activity.getString(R.string.you_need_unlimited_for_more_than_300_bauds) + "\n\n" + activity.getString(R.string.unlimited_version_desc));
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        DebugLog.log(this, "onProductPurchased productId: " + productId, true);
        // Re-checks ownership of the unlimited product instead of trusting productId, so a
        // purchase of any other product leaves the flag as the library reports it.
        unlimitedVersionPurchased = billing.isPurchased(unlimitedSku);
        callback.onUnlimitedPurchased();
    }

    public void showUpgradePrompt(Activity activity) {
        showConfirmDialog(
                activity, activity.getString(R.string.do_you_want_to_get_unlimited_version) + "\n\n" + activity.getString(R.string.unlimited_version_desc));
    }

    @Override
    public void onPurchaseHistoryRestored() {
        DebugLog.log(this, "onPurchaseHistoryRestored", true);
        for (String s : billing.listOwnedProducts())
            DebugLog.log(this, "Owned Managed Product: " + s, true);

        for (String s : billing.listOwnedSubscriptions())
            DebugLog.log(this, "Owned Subscription: " + s, true);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        DebugLog.log(this, "onBillingError errorCode:" + errorCode, true);
        // Any error revokes the unlimited features until onBillingInitialized() or onProductPurchased(...) recomputes the
        // flag.
        unlimitedVersionPurchased = false;
    }

    /**
     * The activity must forward its onActivityResult here for purchases to complete. The return
     * value tells whether the billing library handled the result. It needs startBilling to have
     * run, since billing is dereferenced directly.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without the purchase, non-local storage is switched to LOCAL and any baud rate above 300 is
     * lowered. For example, 9600 becomes 300, while 300 and below stay as they are. It uses
     * settings, which startBilling assigns.
     */
    public void applyLimits(FileListAdapter fileSystem) {
        if (!unlimitedVersionPurchased) {
            if (!fileSystem.isLocalStorage())
                settings.fileSettings.setStorageType(AppSettings.StorageType.LOCAL);
            if (settings.serialSettings.getBaudRateValue() > 300)
                settings.serialSettings.setBaudRate(300);
        }
    }

    /**
     * Shared by the three prompts: the positive Buy button goes to BuyClickListener and the
     * negative button to PurchaseDialogDismisser.
     */
    private void showConfirmDialog(final Activity activity, String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.confirmation));
        alertDialog.setMessage(text);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.buy),
                new BuyClickListener(this, activity));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new PurchaseDialogDismisser(this));
        alertDialog.show();
    }
}
