/*
 * Shows a detail screen whose content comes from DetailViewModel and DetailFragment, and exports
 * the HTML in htmlContent to PDF through the system print service. PDF export prints at once when
 * ads are disabled; otherwise it prints only from the last callback of a rewarded dialog. Link
 * taps arrive as UrlEvent on the EventBus only while the activity is resumed, because it registers
 * in onResume and unregisters in onPause. Each tap may show an interstitial, throttled by a mutex
 * and a shared timestamp, and then opens DetailActivity with the tapped url.
 */
package app.detail

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.print.PrintAttributes
import android.print.PrintManager
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionInflater
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dialogs.AppUtilities
import app.dialogs.NoOpCallback
import app.dialogs.ToastCountdownTimer
import app.dialogs.WaitDialogFragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.AdsManager.Companion.Place
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.ShowAdsFailedEvent
import events.UrlEvent
import org.greenrobot.eventbus.EventBus

open class DetailPdfActivity: AppCompatActivity() {
    lateinit var printManager: PrintManager
    var toolbar: Toolbar? = null
    var titleView: TextView? = null
    var headerImage: ImageView? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    lateinit var waitDialog: WaitDialogFragment
    /**
     * printPdf reads this HTML; while it is null, export does nothing.
     */
    var htmlContent: String? = null
    var documentTitle: String? = null
    /**
     * Serializes the check and update of lastAdTime between overlapping url events of this
     * instance, so two quick taps cannot both pass the 3 second check.
     */
    private val adMutex = Mutex()
    // Holds the off-screen print WebView while its page loads, so it is not collected before the print job starts.
    private var printWebView: WebView? = null

    private lateinit var baseContextBeforeLocale: Context

    /**
     * Keeps the unwrapped context so onCreate can get PrintManager from it, then passes the
     * locale-wrapped context to the superclass.
     */
    final override fun attachBaseContext(base: Context) {
        baseContextBeforeLocale = base
        super.attachBaseContext(LocaleHelper.onAttach(base))
        SplitCompat.installActivity(this)
    }

    companion object {
        /**
         * Lives in the companion, so the throttle is shared by every instance of this class.
         * Starting at 0 lets the first tap pass once the device has been up more than 3000 ms.
         */
        var lastAdTime: Long = 0
        const val initialFlag = 0
    }

    /**
     * Empty hook for subclasses; EventBus calls it on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    open fun onShowAdsFailed(event: ShowAdsFailedEvent) {
    }

    /**
     * The first dialog callback shows its message as a long toast driven by ToastCountdownTimer.
     * The two middle callbacks do nothing.
     */
    fun requestPdfExport() {
        TrackerUtils.actionPdf_click_menu_item()
        if (PreferencesHelper.isAdsDisabled(this@DetailPdfActivity)) {
            printPdf()
        } else {
            TrackerUtils.actionPdf_show_rewarded()
            AppUtilities.showRewardedClearHistoryDialog(this, Place.PdfExport,
                { msg -> Toast.makeText(this, msg, Toast.LENGTH_LONG).let { toast -> ToastCountdownTimer(toast, NoOpCallback).let { toast.show(); it.start() } } },
                {}, {}, { printPdf() })
        }
    }

    fun printPdf() {
        TrackerUtils.actionPdf_printPdf()
        htmlContent?.let { html ->
            printWebView = WebView(this).apply {
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        // Waits until the activity is resumed before starting the print job, so
                        // the print UI does not open over a paused screen.
                        lifecycleScope.launchWhenResumed {
                            val jobName = "${getString(R.string.app_name)} $documentTitle"
                            // Prints A4 at 600 by 600 dpi with no minimum margins, named after the
                            // app name and the document title.
                            printManager.print(jobName, view.createPrintDocumentAdapter(jobName), PrintAttributes.Builder()
                                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                                .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                                .build())
                        }
                    }
                    // Returning false lets the WebView load any navigation itself.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        return false
                    }
                }
                // The asset base URL makes relative links in the HTML resolve against the app's
                // bundled assets.
                loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=UTF-8", "UTF-8", null)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onClickUrl(event: UrlEvent) {
        // A tap within 3000 ms of the last ad is dropped and its url is not opened. Example: an ad
        // at 10000 ms and a tap at 12500 give 2500, which is not above 3000, so nothing happens; a
        // tap at 13001 proceeds.
        lifecycleScope.launch(Dispatchers.Default) {
            adMutex.withLock {
                // show at most one interstitial every 3 seconds
                if (SystemClock.elapsedRealtime() - lastAdTime > 3000) {
                    lastAdTime = SystemClock.elapsedRealtime()
                    // showNow must run on the main thread, so this switches there before the ad
                    // request.
                    withContext(Dispatchers.Main.immediate) { waitDialog.showNow(supportFragmentManager, "waitDlg") }
                    // After the interstitial callback, this opens DetailActivity on the main
                    // thread with the url extra and closes the wait dialog.
                    AdsManager.getAdsManagerInstance().showInterstitialAds(this@DetailPdfActivity) { lifecycleScope.launch(Dispatchers.Main.immediate) {
                        startActivity(Intent(this@DetailPdfActivity, DetailActivity::class.java).apply { putExtra("url", event.url) })
                        waitDialog.dismissAllowingStateLoss()
                    } }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the views inflated below use it.
        StaticData.changeToTheme(this, false)
        super.onCreate(savedInstanceState)
        @Suppress("SourceLockedOrientationActivity")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.detailscreen_activity_v2)

        toolbar = findViewById(R.id.toolbar)
        titleView = findViewById(R.id.toolbar_title)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        headerImage = findViewById(R.id.imageCollapsingTollbar)

        waitDialog = WaitDialogFragment()
        val detailViewModel = ViewModelProvider(this).get(DetailViewModel::class.java)
        // Throws if the intent has no extras. Observer kind 0 casts every emitted value to Detail.
        detailViewModel.loadDetail(intent.extras!!)
        detailViewModel.detail.observe(this, ObserverDispatcher(this, 0))
        printManager = baseContextBeforeLocale.getSystemService(PRINT_SERVICE) as PrintManager

        setSupportActionBar(toolbar)
        val arguments = intent.extras
        // The fragment gets the same extras as the view model.
        val frag = DetailFragment().apply { setArguments(arguments) }
        supportFragmentManager.beginTransaction().replace(R.id.item_detail_container, frag).commitAllowingStateLoss()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The casts throw if these transition resources inflate to other transition types.
        window.enterTransition = TransitionInflater.from(this).inflateTransition(R.transition.activity_fade) as Fade

        val returnTransition = TransitionInflater.from(this).inflateTransition(R.transition.activity_slide) as Slide
        window.returnTransition = returnTransition
    }

    override fun onDestroy() {
        super.onDestroy()
        headerImage?.setOnClickListener(null)
        headerImage = null
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishing after the transition plays the slide return transition set in onCreate.
            android.R.id.home -> { supportFinishAfterTransition(); true }
            R.id.action_pdf -> { requestPdfExport(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Unregistering here balances the registration in onResume, because EventBus throws if the
        // same subscriber registers twice.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
