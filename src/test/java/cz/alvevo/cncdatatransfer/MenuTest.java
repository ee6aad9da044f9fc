/*
 * Drives the main screen's options menu under Robolectric and checks what each item produces: the
 * about dialog text, a chooser wrapping a mail intent, view intents for the help page and for
 * rating, and the hidden testing screen. Each test launches a fresh main activity through AppHost,
 * clicks items through the activity shadow and reads back the latest dialog or the next recorded
 * intent. getNextStartedActivity hands out recorded intents oldest first, so each click is checked
 * before the next one is made. The rating test registers a browser for http only and turns on
 * activity checking, so the store-scheme intent cannot resolve.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 24 and 25: about, suggest, help and rate menu items; the hidden testing screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void aboutSuggestHelpRateFromMenu() {
        MainActivity main = AppHost.launch().get();

        shadowOf(main).clickMenuItem(R.id.about);
        // The about item shows an alert dialog, and its message is the full text checked piece by
        // piece below.
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The header must be exactly the app name, the version line and a blank line, followed by
        // the device-info heading on its own line.
        assertTrue(about, about.startsWith(main.getString(R.string.app_name) + "\nVersion 1.1.0.2200\n\n"
                + main.getString(R.string.android_device_info) + "\n"));
        assertTrue(about, about.contains(main.getString(R.string.model) + " " + Build.MODEL + "\n"));
        assertTrue(about, about.contains(main.getString(R.string.api_version) + " " + Build.VERSION.SDK_INT + "\n\n"));
        // The test expects the about text to end with the not-found message because the test
        // runtime has no supported USB device.
        assertTrue(about, about.endsWith(main.getString(R.string.no_supported_usb_device_found)));

        shadowOf(main).clickMenuItem(R.id.suggest_improvement);
        // The suggest item starts a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare mailto URI, and the recipient travels in EXTRA_EMAIL as a one-element
        // array.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.improvement_suggest_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(main).clickMenuItem(R.id.web_page);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://example.com/help"), help.getData());

        shadowOf(main).clickMenuItem(R.id.rate_us);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item first tries the store-app scheme, with the app's package id as the details
        // id.
        assertEquals(Uri.parse("market://details?id=cz.alvevo.cncdatatransfer"), rate.getData());
    }

    @Test
    public void rateWithoutStoreAppOpensStoreWebPage() {
        MainActivity main = AppHost.launch().get();
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=cz.alvevo.cncdatatransfer");
        // This browser component exists only in the shadow package manager, and its filter below
        // accepts VIEW intents with the DEFAULT category and the http scheme.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, http);
        // Once activity checking is on, startActivity fails for any intent that no registered
        // activity matches, so the market intent is refused and the app must fall back to the http
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        shadowOf(main).clickMenuItem(R.id.rate_us);

        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(web, rate.getData());
        // The refused store-app attempt leaves no record, so exactly one started activity proves
        // that only the fallback was launched.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hiddenTestingScreenOpensAndLogsBilling() {
        MainActivity main = AppHost.launch().get();
        // The testing item is present in the toolbar menu but hidden, so users never see it.
        assertFalse(((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.testing).isVisible());

        // clickMenuItem dispatches by id, so the hidden item can still be triggered.
        shadowOf(main).clickMenuItem(R.id.testing);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        // The testing activity is built from the recorded intent, the same way the system would
        // start it.
        BetaTestingActivity testing = Robolectric.buildActivity(BetaTestingActivity.class, started.intent).setup().get();
        // Billing setup finishes asynchronously, so waitFor polls until the activity's flag is
        // set.
        AppHost.waitFor(() -> testing.billingInitialized);

        // This view walk goes by position: child 0 is the state text and child 1 is a ScrollView
        // around the log text, so reordering that layout breaks these lookups.
        android.view.ViewGroup content = testing.findViewById(android.R.id.content);
        LinearLayout screen = (LinearLayout) content.getChildAt(0);
        String state = ((TextView) screen.getChildAt(0)).getText().toString();
        String log = ((TextView) ((ScrollView) screen.getChildAt(1)).getChildAt(0)).getText().toString();
        assertTrue(log, log.endsWith("onBillingInitialized\n"));
        assertTrue(state, state.startsWith("Billing initialized: true\nUnlimited purchased: false\n"));
    }
}
