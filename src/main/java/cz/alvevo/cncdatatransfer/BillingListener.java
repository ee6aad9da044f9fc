/*
 * Receives callbacks from the in-app billing library and passes them to the beta-testing activity.
 * Each event is logged through the activity. Purchase, initialization and history-restore events
 * then ask the activity to refresh its billing state.
 */
package cz.alvevo.cncdatatransfer;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Iterator;

class BillingListener
implements BillingProcessor.IBillingHandler
{
    final BetaTestingActivity activity;
    
    BillingListener(BetaTestingActivity activity)
    {
        this.activity = activity;
    }
    
    // Product purchased
    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        activity.log("onProductPurchased: " + productId);
        activity.refreshBillingState();
    }
    
    // Billing initialized
    @Override
    public void onBillingInitialized()
    {
        activity.log("onBillingInitialized");
        // Set before the refresh, so the refresh runs with the flag already true.
        activity.billingInitialized = true;
        activity.refreshBillingState();
    }
    
    // Billing error
    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        // Errors are only logged by their numeric code. The Throwable is not used and no refresh
        // follows.
        activity.log("onBillingError: " + Integer.toString(errorCode));
    }
    
    // Purchase history restored
    @Override
    public void onPurchaseHistoryRestored()
    {
        activity.log("onPurchaseHistoryRestored");
        // The ID of each owned managed product and each owned subscription goes to the debug log
        // before the state refresh.
        for(String sku : activity.billing.listOwnedProducts())
            DebugLog.log(this, "Owned Managed Product: " + sku, true);
        for(String sku : activity.billing.listOwnedSubscriptions())
            DebugLog.log(this, "Owned Subscription: " + sku, true);
        activity.refreshBillingState();
    }
}
