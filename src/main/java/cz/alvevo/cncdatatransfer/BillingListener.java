package cz.alvevo.cncdatatransfer;

import java.util.Iterator;

class BillingListener
implements b.a.a.a.a.d_2.b_2
{
    final BetaTestingActivity activity;
    
    BillingListener(BetaTestingActivity activity)
    {
        this.activity = activity;
    }
    
    // Product purchased
    @Override
    public void a(String productId, b.a.a.a.a.n details)
    {
        activity.log("onProductPurchased: " + productId);
        activity.refreshBillingState();
    }
    
    // Billing initialized
    @Override
    public void b()
    {
        activity.log("onBillingInitialized");
        activity.billingInitialized = true;
        activity.refreshBillingState();
    }
    
    // Billing error
    @Override
    public void a(int errorCode, Throwable error)
    {
        activity.log("onBillingError: " + Integer.toString(errorCode));
    }
    
    // Purchase history restored
    @Override
    public void a()
    {
        activity.log("onPurchaseHistoryRestored");
        for(String sku : activity.billing.e())
            DebugLog.log(this, "Owned Managed Product: " + sku, true);
        for(String sku : activity.billing.f())
            DebugLog.log(this, "Owned Subscription: " + sku, true);
        activity.refreshBillingState();
    }
}
