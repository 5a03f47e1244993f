/*
 * Drives the app through AppDriver under Robolectric to check the About screen items and the
 * intents each one sends, the licences list, the consent form reached from About, deep links, and
 * the rate prompt. Most tests open a screen through the driver and then wait for it with
 * runUntilTop or runUntil, each bounded by a timeout. The intents a tap sends are read back with
 * runUntilStarted. The rate tests write the state preferences before the main list starts so that
 * the prompt is due. Afterwards they check both the stored flag and that a recreated list shows no
 * prompt.
 */
package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity;
import com.sylerel.medical.app.ui.deeplinks.DeepLinkActivity;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.ui.opensource.AboutLibraries;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** About (from the drawer), the licences and the consent form from it, deep links, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutDeepLinkRateTest {
    private AppDriver driver;

    @Before
    public void install() {
        driver = new AppDriver();
    }

    /**
     * Opens About from the main list's drawer and fails the test if About is not on top within
     * 5000 ms.
     */
    private AboutActivity about() {
        driver.mainList();
        driver.drawerItem("About");
        AboutActivity about = driver.runUntilTop(AboutActivity.class, 5000);
        assertNotNull(about);
        return about;
    }

    /** Taps the item and returns the intent it sends. */
    private Intent tap(String text) {
        driver.clickText(text);
        // A null result means nothing was started within 2000 ms. The message names the item, so a
        // failure shows which tap sent nothing.
        Intent intent = driver.runUntilStarted(2000);
        assertNotNull(text + " sends an intent", intent);
        return intent;
    }

    @Test
    public void aboutShowsItsItemsAndEachOpensItsIntent() {
        about();
        List<String> texts = driver.texts();
        // The items are checked as a run of six consecutive texts starting at the first one, so
        // their order counts as well as their presence.
        int first = texts.indexOf("Privacy policy");
        assertEquals(List.of("Privacy policy", "Ads-free version", "Our apps", "Open-source licences", "Consent Form", "Contact us"),
                texts.subList(first, first + 6));
        assertTrue(texts.contains("Medical Dictionary. Version 1.0.31.105"));

        Intent policy = tap("Privacy policy");
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://developer.example/PrivacyPolicy.html", policy.getDataString());
        Intent adsFree = tap("Ads-free version");
        assertEquals("com.android.vending", adsFree.getPackage());
        assertTrue(adsFree.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example.dictionary"));
        Intent ourApps = tap("Our apps");
        assertEquals("https://play.google.com/store/apps/developer?id=Medical+Apps+Example", ourApps.getDataString());
        assertEquals(AboutLibraries.class.getName(), tap("Open-source licences").getComponent().getClassName());
        Intent mail = tap("Contact us");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Waits for the text in real time: AboutLibraries makes its list on a background thread (slow here, it looks up each library it knows). */
    private boolean shows(String text) {
        // The deadline uses wall-clock time rather than the driver's clock, because the list is
        // built on another thread. 120000 ms bounds the wait, and each pass lets the driver run
        // for 50 ms.
        long end = System.currentTimeMillis() + 120000;
        while (!driver.texts().contains(text)) {
            if (System.currentTimeMillis() > end) return false;
            driver.run(50);
        }
        return true;
    }

    @Test
    public void licencesListTheLibrariesTheAppUses() {
        about();
        driver.clickText("Open-source licences");
        Activity licences = driver.runUntilTop(AboutLibraries.class, 5000);
        assertNotNull(licences);
        assertTrue(shows("Android About Page"));
        assertTrue(driver.texts().contains("Open-source licences"));
        RecyclerView list = licences.findViewById(com.mikepenz.aboutlibraries.R.id.cardListView);
        // Scrolling to the last row makes the list bind the later entries. The entry asserted next
        // is only looked for after this scroll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(driver.runUntil(() -> driver.texts().contains("Snowball stemmer"), 2000));
        assertTrue("detected from the classes the app holds, with the version it uses", driver.texts().contains("2.2.21"));
    }

    @Test
    public void consentFormFromAboutStoresTheAnswer() {
        AboutActivity about = about();
        // The location is marked as inside the EEA before the click, and the test then expects the
        // form to show.
        ConsentInformation.getInstance(driver.app).setTestLocationInEea(true);
        driver.clickText("Consent Form");
        assertTrue(driver.runUntil(() -> about.consentForm != null && about.consentForm.isShowing(), 2000));
        // The test expects closeShownForm to report a shown form. The non-personalised answer must
        // then appear both in StaticData and in the stored isConsentPrivacyPolicy flag.
        assertTrue(ConsentForm.closeShownForm(ConsentStatus.NON_PERSONALIZED, false));
        assertTrue(StaticData.getNonPersonalizedAdsStatus());
        assertTrue(driver.app.getSharedPreferences("com.jalnevo.dictionaries.dictionary16.state", Context.MODE_PRIVATE)
                .getBoolean("isConsentPrivacyPolicy", false));

        driver.clickText("Consent Form");
        assertTrue(driver.runUntil(() -> about.consentForm.isShowing(), 2000));
        // The second answer is personalised, with the flag set to true. The test expects it to
        // start the premium screen and to clear the non-personalised status.
        assertTrue(ConsentForm.closeShownForm(ConsentStatus.PERSONALIZED, true));
        Intent premium = driver.runUntilStarted(2000);
        assertEquals(PremiumBayActivity.class.getName(), premium.getComponent().getClassName());
        assertFalse(StaticData.getNonPersonalizedAdsStatus());
    }

    private Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void saleLinkOpensPremiumWithTheSaleText() {
        driver.start(link("https://deeplinks.example/sale/sale1"));
        PremiumBayActivity premium = driver.runUntilTop(PremiumBayActivity.class, 5000);
        assertNotNull(premium);
        TextView benefits = premium.findViewById(R.id.textBenefits);
        // The text is polled for 5000 ms rather than read once, because it may be set after the
        // activity is already on top.
        assertTrue(driver.runUntil(() -> benefits.getText().toString().equals("Sale! Premium now - $1.49\nUsual price - $2.99"), 5000));
    }

    @Test
    public void mainLinkAndLinksWithoutAMatchOrDataOpenTheApp() {
        driver.start(link("https://deeplinks.example/main"));
        assertNotNull(driver.runUntilTop(ItemsListActivity.class, 20000));
        for (Intent intent : List.of(link("https://deeplinks.example/sale"),
                new Intent(Intent.ACTION_VIEW).setClass(driver.app, DeepLinkActivity.class))) {
            // started is cleared before each intent, so its indexes refer only to what this intent
            // caused. The second recorded start is expected to be FirstPrepare, both for a sale
            // link without an item and for an intent with no data.
            driver.started.clear();
            driver.start(intent);
            assertEquals(FirstPrepare.class.getName(), driver.started.get(1).getComponent().getClassName());
        }
    }

    /** The state after enough starts with an entry seen: the prompt is due. */
    private void rateDue() {
        // commit writes synchronously, so the values are stored before the main list reads them. A
        // firstStartCount of 5 together with isDetailsStartRate set to true is the state this test
        // treats as due.
        driver.app.getSharedPreferences("com.jalnevo.dictionaries.dictionary16.state", Context.MODE_PRIVATE).edit()
                .putInt("firstStartCount", 5).putBoolean("isDetailsStartRate", true).commit();
        driver.mainList();
        assertTrue(driver.runUntil(() -> driver.texts().contains("Do you enjoy Medical Dictionary?"), 2000));
    }

    /** The prompt is off and does not come back when the main list starts again. */
    private void assertRateOff() {
        // The default is true, so a missing key fails the assertion. Only a stored false passes.
        assertFalse(driver.app.getSharedPreferences("com.jalnevo.dictionaries.dictionary16.state", Context.MODE_PRIVATE)
                .getBoolean("onRate", true));
        // Recreating runs the list's start-up again. The 1000 ms run gives the prompt time to
        // appear if it would.
        driver.recreate();
        driver.run(1000);
        assertFalse(driver.texts().contains("Do you enjoy Medical Dictionary?"));
    }

    @Test
    public void enjoyLeadsToTheStore() {
        rateDue();
        driver.clickText("Yes!");
        Intent store = tap("OK, sure");
        assertEquals("market://details?id=com.example.dictionaries.dictionary16", store.getDataString());
        assertRateOff();
    }

    @Test
    public void notReallyLeadsToTheFeedbackMail() {
        rateDue();
        driver.clickText("Not really");
        // Here the tapped intent wraps the mail intent in EXTRA_INTENT, so the address and subject
        // are read from the inner intent.
        Intent mail = tap("OK, sure").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Medical Dictionary - rate", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertRateOff();
    }

    @Test
    public void noThanksOnlyTurnsThePromptOff() {
        rateDue();
        driver.clickText("Yes!");
        driver.clickText("No, thanks");
        // No intent is expected within 1000 ms. Only the stored flag changes.
        assertNull(driver.runUntilStarted(1000));
        assertRateOff();
    }
}
