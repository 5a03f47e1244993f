/*
 * Robolectric tests of the premium purchase screen, driven through the BillingClient test hook
 * completeTestPurchase. open starts the screen with the exact intent the app builds, either the
 * normal start or a sale link, and keeps its controller. Billing and the database work off the
 * main thread, so every check polls the main looper through runUntil for up to 5 s. The tests then
 * read the button and benefits texts, the button's enabled state, toasts and PreferencesHelper's
 * ads flag. Setup loads the settings and drops sticky EventBus events so no earlier purchase
 * carries over, and teardown takes the screen through pause, stop and destroy.
 */
package com.sylerel.medical.app.ui.premiumscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jalnevo.dictionaries.dictionary16.R;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PremiumBayActivityTest {
    /**
     * The test's application, used both for preferences and to read the restart intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PremiumBayActivity> controller;
    private PremiumBayActivity screen;

    @Before
    public void startAsTheAppDoes() {
        // Settings are loaded as the app does at start, so isAdsDisabled reads current values.
        PreferencesHelper.loadSettings(app);
        // Sticky events would reach the new screen as soon as it subscribes, so they are removed
        // first.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void closeScreen() {
        // Every test calls open, so controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void unpaidShowsThePriceAndAPurchaseMadeWhilePausedUnlocksPremiumAndRestarts() {
        open(null);
        assertTrue(runUntil(() -> text(R.id.bayButton).equals("Buy Premium - $2.99")));
        assertFalse(PreferencesHelper.isAdsDisabled(app));
        button().performClick();
        // The purchase arrives while the screen is paused. The texts update at once, but the
        // screen finishes only after resume, as the checks below show.
        controller.pause();

        // False gives a completed purchase. The pending test passes true.
        Purchase purchase = BillingClient.completeTestPurchase("com.ads.disable", false);
        assertTrue(runUntil(() -> text(R.id.bayButton).equals("Already purchased")));
        // The expected date is the purchaseTime in milliseconds, formatted in the default time
        // zone, followed by the purchase's orderId.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(purchase.c.optLong("purchaseTime")));
        assertEquals("Purchased on " + day + ", order " + purchase.c.optString("orderId"), text(R.id.textBenefits));
        assertFalse(button().isEnabled());
        assertTrue(PreferencesHelper.isAdsDisabled(app));
        assertFalse(screen.isFinishing());
        controller.resume();
        assertTrue(runUntil(() -> screen.isFinishing()));
        // The restart goes to the splash with CLEAR_TASK set, so the premium state is read again
        // from the start.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstPrepare.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void pendingPurchaseShowsThePendingText() {
        open(null);
        Purchase purchase = BillingClient.completeTestPurchase("com.ads.disable", true);
        assertTrue(runUntil(() -> text(R.id.bayButton).equals("Payment pending")));
        assertTrue(text(R.id.textBenefits).endsWith("order " + purchase.c.optString("orderId")));
        assertFalse(PreferencesHelper.isAdsDisabled(app));
    }

    @Test
    public void saleShowsTheSaleText() {
        // The sale id "sale1" is expected to halve the shown price and to describe both prices.
        open("sale1");
        assertTrue(runUntil(() -> text(R.id.bayButton).equals("Buy Premium - $1.49")));
        assertEquals("Sale! Premium now - $1.49\nUsual price - $2.99", text(R.id.textBenefits));
    }

    @Test
    public void unknownSkuReportsTheError() {
        // An id the shop does not know still shows a buy button. The error appears only after the
        // tap, both on the button and as a toast.
        open("gold");
        assertTrue(runUntil(() -> text(R.id.bayButton).startsWith("Buy Premium")));
        button().performClick();
        assertTrue(runUntil(() -> text(R.id.bayButton).equals("System error")));
        assertFalse(button().isEnabled());
        assertEquals("unknown SKU: gold", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the premium screen with the intent the app sends (from a sale link when saleId is given). */
    private void open(String saleId) {
        // A plain activity acts as the sender. The intent it starts is taken back with
        // getNextStartedActivity and used to build the screen, so the screen sees the app's own
        // extras.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (saleId == null) {
            PremiumBayActivity.startPremiumBayActivity(R.string.BuyEventStartFromPremiumActivity, from);
        } else {
            from.startActivity(PremiumBayActivity.getInetent(from, "deeplink", saleId));
        }
        controller = Robolectric.buildActivity(PremiumBayActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    private Button button() {
        return screen.findViewById(R.id.bayButton);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the billing executor and Room work, for up to 5 s. */
    private static boolean runUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time, because background threads run in real time and not
        // on the looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // Each round runs what is queued on the main looper, then sleeps 10 ms to give the
            // background work time. An interrupt ends the wait as a failed assertion.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
