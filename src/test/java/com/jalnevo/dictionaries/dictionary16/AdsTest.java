/*
 * Exercises the ad paths of the main list under Robolectric through AppDriver. These are a filled
 * banner, the cross-promo banner that replaces it on no fill or on an empty rule list, the EEA
 * consent form, the premium purchase that removes ads, interstitials gated by stored counters, and
 * the rewarded ad in front of clearing history. Ad state is process-wide, so freshProcess resets
 * the static ad manager and counters by reflection both before and after each test. @After also
 * turns test fill off, closes any shown consent form and restores the shared cross-promo settings.
 * Assertions read views of the top activity, logged analytics events and the GDPR consent string
 * given to the AdColony adapter.
 */
package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.search.AdsConfigManager;
import com.adcolony.sdk.AdColonyAppOptions;
import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylerel.medical.app.ads.AdsManager;
import com.sylerel.medical.app.ads.models.CrossPromoSettings;
import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Banner, cross-promo, consent, premium, interstitial and rewarded ads on the main list, on the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {
    private AppDriver driver;
    /**
     * promo is the shared default settings object that some tests change. Its timeout and interval
     * are saved when the test is constructed, so reset can restore them for the next test.
     */
    private final CrossPromoSettings promo = AdsConfigManager.Companion.getDEFAULT_CROSSPROMO_SETTINGS();
    private final int promoTimeout = promo.getShowTimeout(), promoInterval = promo.getCrossPromoBannerInterval();

    @Before
    public void start() throws ReflectiveOperationException {
        driver = new AppDriver();
        // The reset runs before each test as well as after, so a test does not depend on what ran
        // earlier in the same process. Logged events are cleared so that event counts start at
        // zero.
        freshProcess();
        FirebaseAnalytics.getLoggedEvents().clear();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        driver.close(); // an activity left resumed would go on rotating its cross-promo banner into the next test
        // With test fill off, a test that wants filled ads must call setTestFill(true) itself.
        MobileAds.setTestFill(false);
        // Closing with UNKNOWN clears any form a test left showing. The call's result is ignored
        // here.
        ConsentForm.closeShownForm(ConsentStatus.UNKNOWN, false);
        promo.setShowTimeout(promoTimeout);
        promo.setCrossPromoBannerInterval(promoInterval);
        freshProcess();
    }

    /** The process-wide ad state (the ad manager with its loaded ads, the counters) starts afresh, as in a new process. */
    private static void freshProcess() throws ReflectiveOperationException {
        set(AdsManager.class, "s_AdsManager", null);
        // The ad manager's static instance was nulled just above. The cross-promo counter has a
        // setter, while the PreferencesHelper counters are private statics written through set.
        AdsManager.Companion.setCountCrossPromoShow(0);
        set(PreferencesHelper.class, "s_historyDeleteActive", false);
        set(PreferencesHelper.class, "s_fullscreenAdsCountFromInstall", 0);
        set(PreferencesHelper.class, "s_fullscreenAdsCountFromStartApp", 0);
        set(PreferencesHelper.class, "s_fullscreenAdsCountCycle", -10000);
        // Clearing the GDPR string means a test that reads it sees only a value set during that
        // test.
        AdColonyMediationAdapter.getAppOptions().setPrivacyConsentString(AdColonyAppOptions.GDPR, null);
    }

    private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on cls itself, and setAccessible opens
        // private ones. Passing null as the target works because every field set here is static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private <T extends View> T view(int id) {
        // Looks the id up in whichever activity is on top at the time of the call, so a view read
        // before navigation belongs to the earlier screen.
        return driver.top().findViewById(id);
    }

    private long events(String name) {
        // Counts logged events by name, so tests can assert exactly one impression rather than at
        // least one.
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.getKey().equals(name)).count();
    }

    /** The banner shows a filled AdView in adFrame. */
    private boolean bannerShows() {
        ViewGroup frame = view(R.id.adFrame);
        // A child count above zero inside the AdView is what marks the banner as filled. adFrame
        // must also hold exactly one child and be shown.
        return frame != null && frame.isShown() && frame.getChildCount() == 1
                && frame.getChildAt(0) instanceof AdView && ((ViewGroup) frame.getChildAt(0)).getChildCount() > 0;
    }

    private void open(String title) {
        assertTrue(driver.runUntil(() -> driver.row(title) != null, 5000));
        // The click goes to the row's title view, and the entry must reach the top within 10000
        // ms.
        driver.row(title).findViewById(R.id.textTitle).performClick();
        assertNotNull("the entry opens", driver.runUntilTop(DetailActivity.class, 10000));
    }

    /** The first shown view of the class in the tree. */
    private static View find(View view, Class<?> cls) {
        // Searches depth-first in child order. A matching view that is not shown is passed over,
        // but its children are still searched.
        if (cls.isInstance(view) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void outsideTheEeaAFilledBannerShowsInAdFrame() {
        MobileAds.setTestFill(true);
        driver.mainList();
        assertTrue(driver.runUntil(this::bannerShows, 10000));
        // With a filled banner, the sponsored label stays invisible and the cross-promo layout
        // stays empty.
        assertEquals(View.INVISIBLE, view(R.id.sponsoredText).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.ad_layout)).getChildCount());
        assertTrue(driver.runUntil(() -> events("ad_impression_banner") == 1, 2000));
        // The consent string expected here differs from the 0 asserted after a non-personalised
        // answer in the EEA test.
        assertEquals("1", AdColonyMediationAdapter.getAppOptions().getPrivacyConsentString(AdColonyAppOptions.GDPR));
    }

    @Test
    public void noFillGivesTheCrossPromoBannerWhichRotatesToBuyPremium() {
        // A short timeout and an interval of 1 let the banners rotate within the waits below.
        // reset restores both values.
        promo.setShowTimeout(300);
        promo.setCrossPromoBannerInterval(1);
        driver.mainList();
        ViewGroup adLayout = view(R.id.ad_layout);
        assertTrue(driver.runUntil(() -> adLayout.findViewById(R.id.text_crosspromo) != null, 10000));
        String link = ((TextView) adLayout.findViewById(R.id.text_crosspromo)).getText().toString();
        // Either of two low-priority link titles may come first, so both prefixes are accepted.
        assertTrue("a low-priority link, as HTML: " + link, link.startsWith("First aid: ") || link.startsWith("Anatomie-Atlas: "));
        assertEquals(View.VISIBLE, view(R.id.sponsoredText).getVisibility());
        assertTrue("the buy-premium banner takes its turn",
                driver.runUntil(() -> adLayout.findViewById(R.id.text_disable_ads) != null, 10000));
        assertTrue(adLayout.isShown());
        assertTrue("and the cross-promo comes back",
                driver.runUntil(() -> adLayout.findViewById(R.id.text_crosspromo) != null, 10000));
        // With test fill off, adFrame stays empty throughout the rotation.
        assertEquals(0, ((ViewGroup) view(R.id.adFrame)).getChildCount());
    }

    @Test
    public void inTheEeaWithUnknownStatusTheConsentFormShowsAndItsAnswerIsStored() {
        ConsentInformation.getInstance(driver.app).setTestLocationInEea(true);
        ItemsListActivity list = driver.mainList();
        // In the EEA with unknown status and nothing else set, the form is expected to show on the
        // main list itself.
        assertTrue(driver.runUntil(() -> list.getConsentForm() != null && list.getConsentForm().isShowing(), 10000));
        assertTrue(ConsentForm.closeShownForm(ConsentStatus.NON_PERSONALIZED, false));
        // The string is polled for up to 10000 ms rather than read once straight after the answer.
        assertTrue("non-personalised ads reach the ad networks", driver.runUntil(() ->
                "0".equals(AdColonyMediationAdapter.getAppOptions().getPrivacyConsentString(AdColonyAppOptions.GDPR)), 10000));
        assertTrue(StaticData.getNonPersonalizedAdsStatus());
        assertTrue(StaticData.isConsentPrivacyPolicy);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(driver.app).getConsentStatus());
    }

    @Test
    public void withPremiumNoAdViewShows() {
        MobileAds.setTestFill(true);
        driver.mainList();
        assertTrue(driver.runUntil(this::bannerShows, 10000));
        driver.drawerItem("Disable ads");
        PremiumBayActivity premium = driver.runUntilTop(PremiumBayActivity.class, 5000);
        assertNotNull(premium);
        // The click waits until the buy button is enabled.
        assertTrue(driver.runUntil(() -> premium.findViewById(R.id.bayButton).isEnabled(), 5000));
        premium.findViewById(R.id.bayButton).performClick();
        driver.run(500);
        BillingClient.completeTestPurchase("com.ads.disable", false);
        // The test counts FirstPrepare starts and waits for two of them, the second being the
        // restart after the purchase.
        assertTrue("the app restarts", driver.runUntil(() -> driver.started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(FirstPrepare.class.getName())).count() == 2, 10000));
        assertNotNull(driver.runUntilTop(ItemsListActivity.class, 20000));
        // After 3000 ms more, the close container must be gone and no shown AdView may exist
        // anywhere in the window.
        driver.run(3000);
        assertEquals(View.GONE, view(R.id.adclose_container).getVisibility());
        assertEquals(null, find(driver.top().getWindow().getDecorView(), AdView.class));
    }

    @Test
    public void theInterstitialShowsOncePerTheCountersAndTheEntryStillOpens() {
        // Five entries were opened since the install: the next one is due for an interstitial.
        driver.app.getSharedPreferences("com.jalnevo.dictionaries.dictionary16.settings", Context.MODE_PRIVATE)
                .edit().putInt("fullscreenAdsCountFromInstall", 5).commit();
        // With fullscreenAdsCountFromInstall at 5, opening Angina gives one fullscreen impression.
        // After going back, opening Anemia still leaves the total at 1.
        MobileAds.setTestFill(true);
        driver.mainList();
        assertTrue(driver.runUntil(this::bannerShows, 10000));
        driver.run(500);
        open("Angina");
        assertEquals(1, events("ad_impression_fullscreen"));
        driver.back();
        driver.run(2500);
        open("Anemia");
        assertEquals("the next interstitial waits for the cycle count", 1, events("ad_impression_fullscreen"));
    }

    @Test
    public void withAnEmptyRuleListTheCrossPromoBannerTakesTheBannersPlace() {
        AdsConfigManager repository = MyApplication.getInstance().getRepository();
        String rules = repository.getAdsNetworksData();
        // An empty JSON array leaves no ad rules. The cross-promo layout is expected to fill
        // instead, while adFrame stays empty.
        repository.setAdsNetworksData("[]");
        try {
            driver.mainList();
            ViewGroup adLayout = view(R.id.ad_layout);
            assertTrue(driver.runUntil(() -> adLayout.findViewById(R.id.text_crosspromo) != null, 10000));
            assertEquals(0, ((ViewGroup) view(R.id.adFrame)).getChildCount());
        } finally {
            repository.setAdsNetworksData(rules); // the repository lives as long as the process
        }
    }

    @Test
    public void anInterstitialThatFailedToLoadIsLoadedAgainLater() {
        // The same stored count makes the next entry due, but fill is still off while the list
        // loads, so the first interstitial load finds nothing.
        driver.app.getSharedPreferences("com.jalnevo.dictionaries.dictionary16.settings", Context.MODE_PRIVATE)
                .edit().putInt("fullscreenAdsCountFromInstall", 5).commit();
        driver.mainList();
        driver.run(1000);
        MobileAds.setTestFill(true);
        // Fill is turned on, then 31000 ms run before the entry opens. One impression shows that
        // the interstitial was loaded again.
        driver.run(31000);
        open("Angina");
        assertEquals(1, events("ad_impression_fullscreen"));
    }

    @Test
    public void theRewardedOfferOnceWatchedLetsHistoryBeCleared() {
        MobileAds.setTestFill(true);
        driver.mainList();
        assertTrue(driver.runUntil(this::bannerShows, 10000));
        // Opening and leaving Angina puts it in history, so the clear action has something to
        // remove.
        open("Angina");
        driver.back();
        driver.drawerItem("History");
        assertTrue(driver.runUntil(() -> driver.row("Angina") != null, 5000));
        shadowOf(driver.top()).clickMenuItem(R.id.clear_history);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(driver.texts().contains("Watch a short video to clear your history, or go Premium to clear it any time."));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm dialog is told apart from the offer by identity, since both are read through
        // getLatestDialog.
        assertTrue("the watched ad leads to the confirm dialog", driver.runUntil(() -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals(1, events("rewarded_success"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.run(500);
        // Confirming must leave no Angina row and an empty list adapter.
        assertEquals(null, driver.row("Angina"));
        assertEquals(0, ((RecyclerView) view(R.id.item_list)).getAdapter().getItemCount());
    }
}
