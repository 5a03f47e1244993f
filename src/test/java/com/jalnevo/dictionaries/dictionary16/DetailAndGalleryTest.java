/*
 * Drives the entry and gallery screens through AppDriver, as a user reaches them from the main
 * list. Each test opens an entry with open() and then checks one of these: the page handed to the
 * WebView, the toolbar's share and PDF actions, the ad areas or the gallery pager. Two shadows
 * apply to every test: LoadingWebView reports each page as finished, and RecordingPrintManager
 * keeps print job names in a static list. setUp resets that shared static state and turns offline
 * images on, with the "en" module counted as installed. tearDown finishes screens until the task
 * is empty, and premium() buys the ad-free upgrade for the tests that need it.
 */
package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.text.Html;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.sylerel.medical.app.data.models.Link;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.detail.DetailPdfActivity;
import app.dictionary.search.LinkProvider;
import provider.Contract;

/** The entry screen and the gallery, opened from the main list on the sample dictionary as a user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DetailAndGalleryTest.LoadingWebView.class, DetailAndGalleryTest.RecordingPrintManager.class})
public class DetailAndGalleryTest {
    // JUnit makes a new instance for each test method, so each test gets its own driver, and with
    // it the reset of the process-wide view-model factory.
    private final AppDriver driver = new AppDriver();

    /** A WebView that finishes loading the page it is given, as the system's WebView does. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Robolectric injects the WebView this shadow belongs to, so the posted callback can hand
         * the real view to the client.
         */
        @RealObject WebView view;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // The callback is posted rather than called directly, so it runs after
            // loadDataWithBaseURL returns, on the next idle of the main looper. AppDriver's
            // runUntil and startPending perform those idles.
            new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(view, baseUrl));
        }
    }

    /** The system's print service: records the jobs it is handed. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static because Robolectric creates the shadow instances itself and the tests read it
         * through the class. setUp empties it so each test sees only its own jobs.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the job name is kept. The adapter and attributes are dropped, and the caller
            // gets no PrintJob object back.
            jobs.add(name);
            return null;
        }
    }

    @After
    public void tearDown() {
        // the screens leave (and the event bus) as when the user closes them
        while (driver.top() != null) {
            // startPending removes a finishing activity from the driver's task and restarts the
            // one below it. Each pass therefore lowers the task by one screen until top() returns
            // null.
            driver.top().finish();
            driver.startPending();
        }
    }

    @Before
    public void setUp() {
        // The companion's value is static and outlives the test instance, so it is set back to 0
        // before each test.
        DetailPdfActivity.Companion.setLastAdTime(0);
        // Empties the static job list so a later test cannot see jobs printed by an earlier one.
        RecordingPrintManager.jobs.clear();
        // offline images: the setting is on and the language's images module is installed
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("images_offline", true).commit();
        SplitInstallManagerFactory.setTestInstalled(driver.app, List.of("en"), List.of("features_en"));
    }

    /** Taps the entry's row on the main list (searching for it when it is not on screen); returns the entry screen once its definition shows. */
    private DetailActivity open(String title) {
        // Reuses the list when it is already on top, for example after premium(). Otherwise the
        // app is launched, and mainList fails the test if the list does not appear within 20 s.
        ItemsListActivity list = driver.top() instanceof ItemsListActivity ? (ItemsListActivity) driver.top() : driver.mainList();
        // Only rows that are laid out count, so an entry further down the list is not found until
        // the search narrows the rows.
        if (!driver.runUntil(() -> driver.row(title) != null, 3000)) {
            list.getSearchView().setIconified(false);
            // Passing false types the query without submitting it.
            list.getSearchView().setQuery(title, false);
            assertTrue(driver.runUntil(() -> driver.row(title) != null, 5000));
        }
        // The tap goes to the title view inside the row, not to the row view that row() returns.
        driver.row(title).findViewById(R.id.textTitle).performClick();
        DetailActivity entry = driver.runUntilTop(DetailActivity.class, 5000);
        assertNotNull("the entry opens", entry);
        // Waiting for both the title and the shown scroll view means callers get an entry whose
        // definition has loaded, not just a started activity.
        assertTrue(driver.runUntil(() -> title.equals(entry.getTitleView().getText().toString())
                && entry.findViewById(R.id.scrollView).isShown(), 5000));
        return entry;
    }

    private static WebView webView(DetailActivity entry) {
        return entry.findViewById(R.id.webViewContainer);
    }

    private static ShadowWebView.LoadDataWithBaseURL page(DetailActivity entry) {
        // Returns the arguments of the most recent loadDataWithBaseURL call on the entry's
        // WebView, so a later page load replaces what earlier assertions saw.
        return shadowOf(webView(entry)).getLastLoadDataWithBaseURL();
    }

    private List<String> history() {
        List<String> names = new ArrayList<>();
        // A null projection returns every column. Column 1 is read as the entry name, and
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = driver.app.getContentResolver().query(Contract.History.CONTENT_HISTORY_URI, null, null, null, null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(1));
        }
        return names;
    }

    /** The user buys premium on the running app, which then starts again. */
    private void premium() {
        // The app must be running for the purchase to complete. Afterwards the app restarts
        // itself, and runUntilTop waits for the main list to come back.
        driver.mainList();
        BillingClient.completeTestPurchase("com.ads.disable", false);
        driver.run(3000);
        assertNotNull(driver.runUntilTop(ItemsListActivity.class, 20000));
    }

    private static byte[] decoded(InputStream encoded, String key) throws Exception {
        // Each byte is XOR-ed with the key's bytes in turn, wrapping around. With a 3-byte key,
        // byte 4 uses k[1] and byte 5 uses k[2]. Applying the same key a second time returns the
        // input.
        byte[] data = encoded.readAllBytes();
        byte[] k = key.getBytes();
        for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
        return data;
    }

    @Test
    public void rowTapShowsTheDefinitionWithThemeAndFontSizeTheHeaderImageAndRecordsHistory() {
        // Written before the entry opens, so the page is built with theme "1" and font size 21.
        // The asserts below expect the black stylesheet and a default font size of 21.
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("theme", "1").putInt("fontSize", 21).commit();
        DetailActivity entry = open("Anemia");
        ShadowWebView.LoadDataWithBaseURL page = page(entry);
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<link rel=\"stylesheet\" href=\"style/style_black.css\">"));
        assertTrue(page.data.contains("A condition in which the blood carries too little oxygen"));
        assertEquals(21, webView(entry).getSettings().getDefaultFontSize());
        ImageView header = entry.findViewById(R.id.imageCollapsingTollbar);
        // The header bitmap and the history row both arrive after the entry shows, so each is
        // waited for instead of checked once.
        assertTrue(driver.runUntil(() -> header.getDrawable() instanceof BitmapDrawable, 5000));
        assertTrue(header.isShown());
        assertTrue(driver.runUntil(() -> history().contains("Anemia"), 3000));
    }

    @Test
    public void offlinePictureOfTheDefinitionIsServedDecodedFromItsBinAsset() throws Exception {
        DetailActivity entry = open("Anemia");
        String url = "file:///android_asset/m/en/images/blood_cells.png";
        assertTrue(page(entry).data.contains(url));
        // Calls the client the same way the WebView would for the image in the page, so the
        // response the app's client builds is tested directly.
        WebResourceResponse response = shadowOf(webView(entry)).getWebViewClient().shouldInterceptRequest(webView(entry), url);
        assertEquals("image/png", response.getMimeType());
        // The expected bytes are the packaged .bin asset, XOR-decoded with the app's package name
        // as the key, so the served bytes must match them exactly.
        byte[] expected = decoded(driver.app.getAssets().open("m/en/images/blood_cells.png.bin"), driver.app.getPackageName());
        assertArrayEquals(expected, response.getData().readAllBytes());
    }

    @Test
    public void crossReferenceLinkOpensTheLinkedEntry() {
        DetailActivity entry = open("Anemia");
        driver.run(3100);
        assertTrue(page(entry).data.contains("<a href=\"https://local/Red%20blood%20cell\">"));
        // A true return means the app handles the link itself and the WebView does not load the
        // URL. The new entry screen is what the following wait looks for.
        assertTrue(shadowOf(webView(entry)).getWebViewClient().shouldOverrideUrlLoading(webView(entry), "https://local/Red%20blood%20cell"));
        // The check `driver.top() != entry` requires a second DetailActivity instance, not the
        // first one with its content swapped.
        assertTrue(driver.runUntil(() -> driver.top() != entry && driver.top() instanceof DetailActivity
                && "Red blood cell".contentEquals(((DetailActivity) driver.top()).getTitleView().getText()), 5000));
        assertTrue(page((DetailActivity) driver.top()).data.contains("A small, disc-shaped blood cell"));
    }

    @Test
    public void shareOffersTheEntryAsPlainText() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an activity that accepts plain-text ACTION_SEND, so the share provider has a
        // target to list. The assertion on the component below expects it to be the first item.
        shadowOf(driver.app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(driver.app.getPackageManager()).addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        DetailActivity entry = open("Anemia");
        MenuItem share = ((Toolbar) entry.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
        assertTrue(share.isVisible());
        // A standalone submenu lets the ShareActionProvider fill in its targets without a toolbar
        // popup, and invoking the first target sends the share intent.
        SubMenu targets = new MenuBuilder(entry).addSubMenu("share");
        ((ShareActionProvider) MenuItemCompat.getActionProvider(share)).onPrepareSubMenu(targets);
        ((MenuItemImpl) targets.getItem(0)).invoke();
        // runUntilStarted takes the intent from the queue without starting it. The registered
        // component has no class, so starting it could not succeed.
        Intent sent = driver.runUntilStarted(1000);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(mail, sent.getComponent());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Medical Dictionary (Free)\nAnemia\nA condition in which the blood"));
        // The shared text must not carry the anchor markup that the page itself contains.
        assertTrue(!text.contains("<a "));
        assertEquals("en/Anemia", sent.getStringExtra("detailName"));
    }

    @Test
    public void pdfExportPrintsAtOnceWithAdsDisabled() {
        premium();
        DetailActivity entry = open("Anemia");
        entry.findViewById(R.id.pdf_item).performClick();
        // Printing is asynchronous, so the test waits up to 3 s for the first job name to be
        // recorded.
        assertTrue(driver.runUntil(() -> !RecordingPrintManager.jobs.isEmpty(), 3000));
        assertEquals(List.of("Medical Dictionary Anemia"), RecordingPrintManager.jobs);
    }

    @Test
    public void pdfExportAsksTheRewardedOfferFirstWithAds() {
        DetailActivity entry = open("Anemia");
        entry.findViewById(R.id.pdf_item).performClick();
        driver.run(1000);
        // Without premium the tap shows a dialog with a "Watch" choice, and no print job has been
        // recorded yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(driver.texts().contains("Watch"));
        assertTrue(RecordingPrintManager.jobs.isEmpty());
    }

    @Test
    public void sponsoredLinksShowUnderTheDefinitionAndOpen() {
        DetailActivity entry = open("Anemia");
        TextView top = entry.findViewById(R.id.textUnderDefinition);
        assertTrue(top.isShown());
        assertTrue(top.getText().toString().endsWith("(ads)"));
        top.performClick();
        Intent link = driver.runUntilStarted(1000);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Finds the link whose URL the view intent carries. get() fails the test if no known link
        // has that URL.
        Link shown = LinkProvider.INSTANCE.getLinks().stream().filter(l -> l.url.equals(link.getDataString())).findFirst().get();
        // The text starts with the link's definition as rendered from HTML and, per the check
        // above, ends with "(ads)".
        assertTrue(top.getText().toString().startsWith(Html.fromHtml(shown.definition).toString()));
        assertTrue(StaticData.AppIdLinksClicked.contains(shown.applicationId));
    }

    @Test
    public void unfilledBannerGivesWayToTheCrossPromoBanner() {
        DetailActivity entry = open("Anemia");
        ViewGroup fallback = entry.findViewById(R.id.ad_layout);
        // With the test fill left off, the banner is not filled and the fallback layout gains a
        // child, while the ad frame stays empty.
        assertTrue(driver.runUntil(() -> fallback.getChildCount() > 0, 5000));
        assertTrue(entry.findViewById(R.id.adclose_container).isShown());
        assertEquals(0, ((ViewGroup) entry.findViewById(R.id.adFrame)).getChildCount());
    }

    @Test
    public void filledBannerShowsInTheAdFrame() {
        // Test fill is static, so the finally block turns it off again even when an assertion
        // fails, and later tests still see unfilled banners.
        MobileAds.setTestFill(true);
        try {
            DetailActivity entry = open("Anemia");
            ViewGroup frame = entry.findViewById(R.id.adFrame);
            assertTrue(driver.runUntil(() -> frame.getChildCount() > 0 && frame.getChildAt(0) instanceof AdView, 5000));
            assertEquals(0, ((ViewGroup) entry.findViewById(R.id.ad_layout)).getChildCount());
        } finally {
            MobileAds.setTestFill(false);
        }
    }

    @Test
    public void headerTapOpensTheGalleryWithTheEntrysImagesDecodedThroughGlide() throws Exception {
        DetailActivity entry = open("Influenza");
        // The same 3.1 s of app time passes before each header tap in these gallery tests.
        driver.run(3100);
        entry.findViewById(R.id.imageCollapsingTollbar).performClick();
        GalleryActivity gallery = driver.runUntilTop(GalleryActivity.class, 5000);
        assertNotNull(gallery);
        ViewPager pager = gallery.findViewById(R.id.container);
        // The adapter's count is the number of gallery images. Influenza has two pages, while
        // Angina in the next test has none.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(driver.runUntil(() -> driver.texts().containsAll(List.of("Influenza: A virus particle with its surface spikes.",
                "Drawing made for the sample dictionary")), 3000));
        ImageView picture = pager.findViewById(R.id.imgDisplay);
        assertTrue(driver.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // 480 px wide under the xhdpi qualifier from @Config, and the config must be RGB_565
        // rather than the default ARGB_8888.
        assertEquals(480, bitmap.getWidth());
        assertEquals("the app's Glide module sets the format", Bitmap.Config.RGB_565, bitmap.getConfig());
        // Either ad container may be the one shown, depending on whether the banner fills.
        assertTrue(gallery.findViewById(R.id.ad_layout).isShown() || gallery.findViewById(R.id.adFrame).isShown());
    }

    @Test
    public void entryWithoutGalleryImagesShowsNoPage() {
        DetailActivity entry = open("Angina");
        driver.run(3100);
        entry.findViewById(R.id.imageCollapsingTollbar).performClick();
        GalleryActivity gallery = driver.runUntilTop(GalleryActivity.class, 5000);
        assertNotNull(gallery);
        driver.run(1000);
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.container)).getAdapter().getCount());
        // With zero pages the gallery still stays open on top instead of finishing.
        assertTrue(driver.top() == gallery);
    }

    @Test
    public void withPremiumNoAdViewShowsOnTheEntryOrTheGallery() {
        premium();
        DetailActivity entry = open("Influenza");
        driver.run(3100);
        // After the purchase, neither the cross-promo container nor the ad frame shows on the
        // entry, and the gallery is checked the same way.
        assertTrue(!entry.findViewById(R.id.adclose_container).isShown() && !entry.findViewById(R.id.adFrame).isShown());
        entry.findViewById(R.id.imageCollapsingTollbar).performClick();
        GalleryActivity gallery = driver.runUntilTop(GalleryActivity.class, 5000);
        driver.run(1000);
        assertTrue(!gallery.findViewById(R.id.adclose_container).isShown() && !gallery.findViewById(R.id.adFrame).isShown());
    }
}
