/*
 * Checks the paid upgrade and the limits that apply while unpaid. While unpaid, the settings
 * refuse FTP storage and baud rates above 300 with an upgrade prompt, and stored out-of-range
 * values fall back when the app starts. The buy menu item shows a prompt whose positive button
 * asks the store for a purchase, and an owned product keeps fast baud, hides the item and lets
 * settings accept values without a prompt. Store answers the billing service calls by registering
 * itself with Robolectric as the binder for the billing bind intent, so it must be created before
 * the activity launches. Purchase state lives in the PurchaseManager singleton, so an @After hook
 * resets it after every test.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 23: the buy menu, the upgrade prompts and the free limits (unpaid: local storage, 300 baud). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** The system's store app as the billing library binds it: owns the given products, records buy requests. */
    static class Store extends IInAppBillingService.Stub {
        /**
         * These are the product ids that getPurchases reports as bought for the inapp type.
         */
        final List<String> owned;
        /**
         * Each getBuyIntent call appends "sku/type", so one purchase of the unlimited product
         * records "unlimited/inapp".
         */
        final List<String> buyRequests = new ArrayList<>();

        Store(String... owned) {
            this.owned = Arrays.asList(owned);
            // Any bindService call with this action and package now receives this object, so
            // creating a Store is enough and the caller need not keep the reference.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "InAppBillingService"), this);
        }

        /**
         * 0 is the billing API's OK response, so billing always counts as supported.
         */
        public int isBillingSupported(int v, String pkg, String type) { return 0; }
        public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) { return null; }
        /**
         * The returned PendingIntent carries an arbitrary action, because only its launch through
         * the activity's intent sender is checked. FLAG_IMMUTABLE keeps it acceptable on API
         * levels that require a mutability flag.
         */
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            buyRequests.add(sku + "/" + type);
            Bundle b = new Bundle();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
        /**
         * Only the inapp type lists purchases, each as minimal JSON; for example, owned
         * "unlimited" yields {"productId":"unlimited"}. Any other type gets an empty list.
         */
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            ArrayList<String> data = new ArrayList<>();
            if (type.equals("inapp")) for (String p : owned) data.add("{\"productId\":\"" + p + "\"}");
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return b;
        }
        /**
         * The remaining service methods return 0 or null and are never needed by these tests.
         */
        public int consumePurchase(int v, String pkg, String token) { return 0; }
        public int stub(int v, String pkg, String type) { return 0; }
        public Bundle getBuyIntentToReplaceSkus(int v, String pkg, List<String> old, String sku, String type, String p) { return null; }
        public Bundle getBuyIntentExtraParams(int v, String pkg, String sku, String type, String p, Bundle e) { return null; }
        public Bundle getPurchaseHistory(int v, String pkg, String type, String token, Bundle e) { return null; }
        public int isBillingSupportedExtraParams(int v, String pkg, String type, Bundle e) { return 0; }
    }

    /** Opens settings from the menu and the given section, as a header tap does. */
    static Preference setting(MainActivity main, Class<?> section, int key) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Adding EXTRA_SHOW_FRAGMENT with the fragment's class name makes PreferenceActivity open
        // straight on that section instead of the header list.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, section.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling the main looper commits the fragment transaction, so the section fragment is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first attached fragment is taken to be the requested section.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return fragment.findPreference(main.getString(key));
    }

    /** The user picks a value in a list preference: the framework asks its change listener first. */
    static boolean choose(Preference preference, String value) {
        // This calls the listener directly, and a false result means the value is refused and not
        // stored. The preference must have a change listener, or this call fails.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    static android.view.MenuItem buyItem(MainActivity main) {
        return ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.buy_unlimited);
    }

    static String latestPrompt() {
        // The prompt text is read from whichever alert dialog was shown last.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The purchase state is process-wide: a billing error (as the library reports one) leaves the next test unpaid. */
    @After
    public void forgetPurchase() {
        PurchaseManager.getInstance().onBillingError(0, null);
    }

    @Test
    public void unpaidSettingsRefuseFtpAndFastBaudWithUpgradePrompt() {
        MainActivity main = AppHost.launch().get();
        AppSettings settings = AppSettings.getInstance();

        // While unpaid, the FTP choice is refused, the upgrade prompt appears and the stored
        // storage type stays local.
        assertFalse(choose(setting(main, SettingsActivity.GeneralPreferenceFragment.class, R.string.storage_type_id), "FTP"));
        assertTrue(latestPrompt().startsWith(main.getString(R.string.you_need_unlimited_for_non_local)));
        assertEquals(AppSettings.StorageType.LOCAL, settings.fileSettings.getStorageType());

        // A baud rate above 300 is refused the same way, and the stored value stays at 300.
        assertFalse(choose(setting(main, SettingsActivity.COMPortPreferenceFragment.class, R.string.baud_rate_id), "9600"));
        assertTrue(latestPrompt().startsWith(main.getString(R.string.you_need_unlimited_for_more_than_300_bauds)));
        assertEquals(300, settings.serialSettings.getBaudRateValue());
    }

    @Test
    public void unpaidStoredFastBaudAndFtpFallBackWhenListBuilt() {
        // The values are written straight into fresh settings, skipping the screen checks, and
        // then the app is relaunched to see how it treats them.
        AppSettings settings = AppHost.freshSettings();
        settings.serialSettings.setBaudRate(9600);
        settings.fileSettings.setStorageType(AppSettings.StorageType.FTP);

        MainActivity main = AppHost.relaunch().get();

        // Starting the main screen resets both values while unpaid, and the file adapter uses
        // local storage.
        assertEquals(300, settings.serialSettings.getBaudRateValue());
        assertEquals(AppSettings.StorageType.LOCAL, settings.fileSettings.getStorageType());
        assertTrue(main.fileAdapter.isLocalStorage());
    }

    @Test
    public void buyMenuPromptBuyStartsStorePurchase() {
        // The Store is created before launch so the billing library binds to it, and with no
        // products owned the buy item is visible.
        Store store = new Store();
        MainActivity main = AppHost.launch().get();
        assertTrue(buyItem(main).isVisible());

        shadowOf(main).clickMenuItem(R.id.buy_unlimited);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latestPrompt().startsWith(main.getString(R.string.do_you_want_to_get_unlimited_version)));
        // Only the prompt's positive button starts the purchase.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the queued billing calls, so the buy request and the intent-sender launch
        // are recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one buy request, for the inapp product "unlimited", was made.
        assertEquals(Arrays.asList("unlimited/inapp"), store.buyRequests);
        ShadowActivity.IntentSenderRequest flow = shadowOf(main).getLastIntentSenderRequest();
        assertNotNull(flow);
        assertEquals(32459, flow.requestCode); // the library's purchase flow, answered through handleActivityResult
    }

    @Test
    public void promptCancelOnlyDismisses() {
        Store store = new Store();
        MainActivity main = AppHost.launch().get();

        shadowOf(main).clickMenuItem(R.id.buy_unlimited);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must close the prompt without any call to the store and without
        // launching an intent sender.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prompt.isShowing());
        assertTrue(store.buyRequests.isEmpty());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void ownedUnlimitedKeepsFastBaudHidesBuyAndSettingsAccept() {
        // The owned product is registered through the bind registration alone, and fast baud is
        // stored before the relaunch.
        new Store("unlimited");
        AppSettings settings = AppHost.freshSettings();
        settings.serialSettings.setBaudRate(9600);

        MainActivity main = AppHost.relaunch().get();

        // With the product owned, the stored 9600 survives the start and the buy item is hidden.
        assertEquals(9600, settings.serialSettings.getBaudRateValue());
        assertFalse(buyItem(main).isVisible());
        Preference baud = setting(main, SettingsActivity.COMPortPreferenceFragment.class, R.string.baud_rate_id);
        // Counting the shown dialogs before the choice and comparing after it proves that
        // accepting 19200 opened no upgrade prompt.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        assertTrue(choose(baud, "19200"));
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }
}
