/*
 * Builds a screen with a billing-state label above a scrolling log, all in code. It then creates a
 * BillingProcessor that reports to a BillingListener holding this activity, and fills the label
 * from the processor's purchase queries.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Testing screen: runs its own billing, logs the billing callbacks (through BillingListener) and
 * shows the billing state. The views are built in code.
 */
public class BetaTestingActivity extends Activity {

    boolean billingInitialized = false;
    BillingProcessor billing;

    private TextView stateView;
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(this);
        logView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(logView);
        layout.addView(stateView);
        layout.addView(scrollView);
        setContentView(layout);

        // refreshBillingState reads billing, so it can only run after the processor is assigned
        // here.
        billing = new BillingProcessor(this, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID", new BillingListener(this));
        refreshBillingState();
    }

    /**
     * Writes each entry both to DebugLog and to the on-screen log, one entry per line. It works
     * only after onCreate has created logView.
     */
    void log(String text) {
        DebugLog.log(this, text, true);
        logView.append(text + "\n");
    }

    void refreshBillingState() {
        stateView.setText("Billing initialized: " + billingInitialized
                + "\nUnlimited purchased: " + billing.isPurchased("unlimited")
                + "\nOwned products: " + billing.listOwnedProducts()
                + "\nOwned subscriptions: " + billing.listOwnedSubscriptions());
    }
}
