/*
 * Shows one loaded entry in a WebView, with a progress view until the page finishes, optional
 * sponsored link rows and a share and PDF menu. onCreate gets the shared DetailViewModel, starts
 * the load from the arguments and picks the links, and it runs before onCreateView, which reads
 * those links. onCreateView then hides the content, configures the WebView and observes detail for
 * the view's lifetime. The share item appears only once both shareText and a loaded detail exist,
 * and onResume rebuilds the menu so that it can appear.
 */
package app.detail

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.app.ActivityCompat
import androidx.core.view.MenuItemCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import app.dictionary.search.LinkProvider
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class DetailFragment : Fragment(), View.OnClickListener {
    /**
     * Records the last state applied by showContent, so a repeated request can be detected and
     * skipped.
     */
    private var contentShown = false
    private var viewModel: DetailViewModel? = null
    private var shareActionProvider: ShareActionProvider? = null
    /**
     * Public and read by onCreateOptionsMenu and onResume; a non-null value is one of the two
     * conditions for showing the share item.
     */
    var shareText: String? = null
    /**
     * Set only in onCreate and left null when ads are disabled or the cross-promo flag is off;
     * when both links are null, the whole link area is hidden.
     */
    private var topLink: Link? = null
    private var bottomLink: Link? = null
    private lateinit var topLinkView: TextView
    private lateinit var bottomLinkView: TextView
    private lateinit var progressContainer: View
    private lateinit var scrollContainer: NestedScrollView
    /**
     * Assigned in onCreateView; as a lateinit property, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
        private set

    // true hides the progress view and shows the content, false does the opposite
    fun showContent(shown: Boolean) {
        // The null check comes first so that requireActivity cannot throw on a detached fragment.
        if (activity == null || requireActivity().isFinishing) {
            return
        }
        // Repeating the current state does nothing, so the fades never replay. contentShown starts
        // false, so the first showContent(false) returns here without touching the views.
        if (contentShown == shown) {
            return
        }
        contentShown = shown
        if (shown) {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out))
            scrollContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in))
            progressContainer.visibility = View.GONE
            scrollContainer.visibility = View.VISIBLE
        } else {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in))
            scrollContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out))
            progressContainer.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the scroll view's layout space while the progress
            // view is shown.
            scrollContainer.visibility = View.INVISIBLE
        }
    }

    override fun onClick(view: View) {
        // Each branch adds the link's applicationId to AppIdLinksClicked and saves StaticData
        // before opening the link's url with ACTION_VIEW.
        when (view.id) {
            R.id.textUnderDefinition -> {
                if (topLink != null) {
                    StaticData.AppIdLinksClicked.add(topLink!!.applicationId)
                    StaticData.save(activity)
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                topLink!!.url
                            )
                        )
                    )
                }
            }
            R.id.textUnderDefinitionUnder -> {
                if (bottomLink != null) {
                    StaticData.AppIdLinksClicked.add(bottomLink!!.applicationId)
                    StaticData.save(activity)
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                bottomLink!!.url
                            )
                        )
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // The view model is the host entry screen's (else this fragment's). Without arguments nothing is loaded and
        // detail never gets a value.
        viewModel = ViewModelProvider(activity as? DetailPdfActivity ?: this)[DetailViewModel::class.java]
        if (bundle != null) {
            viewModel!!.loadDetail(bundle)
        }
        // The top link is requested at MEDIUM priority with null, and the bottom link at LOW
        // priority with the top link passed in.
        if (!PreferencesHelper.isAdsDisabled(requireActivity())) {
            val crossPromoSettings = MyApplication.getInstance().repository.crossPromoSettings
            if (crossPromoSettings.showLinksInDetailView) {
                topLink = LinkProvider.getLink(Link.PRIORITY.MEDIUM, null)
                bottomLink = LinkProvider.getLink(Link.PRIORITY.LOW, topLink)
            }
        }
        TrackerUtils.TrackerScreen(activity, getString(R.string.detailsScreenView))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_share, menu)
        val item: MenuItem = menu.findItem(R.id.action_share)
        val item_pdf: MenuItem = menu.findItem(R.id.action_pdf)
        // The pdf menu item must have an action view that contains pdf_item, or the non-null
        // assertion throws.
        val lottieIcon: LottieAnimationView = item_pdf.actionView!!
            .findViewById(R.id.pdf_item)
        val repo = MyApplication.getInstance().repository
        val url = repo.pdfExportJsonUrl
        val count = repo.pdfExportRepeatCount
        val speed = repo.pdfExportRepeatSpeed
        // The animation and its failure listener are set only for a non-empty url, but the repeat
        // count and speed from the repository are always applied.
        if (url.length > 0) {
            lottieIcon.setAnimationFromUrl(url)
            lottieIcon.setFailureListener(PdfExportErrorListener(lottieIcon, url))
        }
        lottieIcon.repeatCount = count
        lottieIcon.setSpeed(speed.toFloat())
        // Shows the wait toast first, then hands the click to IconClickListener with index 0.
        lottieIcon.setOnClickListener {
            Toast.makeText(requireContext(), resources.getString(R.string.pdf_wait_message), Toast.LENGTH_SHORT)
                .show()
            IconClickListener(this, 0).onClick(it)
        }
        // The value is null while the load is still running, so both the share and PDF items are
        // hidden; a later onResume with shareText set rebuilds the menu.
        val details: Detail? = viewModel!!.detail.value
        if (shareText != null && details != null) {
            item.isVisible = true
            // For example, lang "en" and name "Aspirin" give "en/Aspirin" in the detailName extra.
            val shareName = StaticData.lang + "/" + details.name
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.putExtra("detailName", shareName)
            intent.type = "text/plain"
            // The cast requires action_share to be declared with a ShareActionProvider.
            shareActionProvider = MenuItemCompat.getActionProvider(item) as ShareActionProvider
            shareActionProvider!!.setShareIntent(intent)
            shareActionProvider?.setOnShareTargetSelectedListener { _, _ ->
                // false keeps the default handling of the chosen target
                false
            }
        } else {
            item.isVisible = false
            item_pdf.isVisible = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.detailscreen_fragment, viewGroup, false)
        progressContainer = view.findViewById<View>(R.id.progressContainer)
        scrollContainer = view.findViewById(R.id.scrollView)
        showContent(false)
        topLinkView = view.findViewById(R.id.textUnderDefinition)
        bottomLinkView = view.findViewById(R.id.textUnderDefinitionUnder)
        topLinkView.setOnClickListener(this)
        bottomLinkView.setOnClickListener(this)
        // With no links at all, both rows, the sponsored label and both text views are removed
        // from the layout.
        if (topLink == null && bottomLink == null) {
            view.findViewById<View>(R.id.linearLayout7).visibility = View.GONE
            view.findViewById<View>(R.id.linearLayout8).visibility = View.GONE
            view.findViewById<View>(R.id.sponsoredText).visibility = View.GONE
            topLinkView.visibility = View.GONE
            bottomLinkView.visibility = View.GONE
        }
        if (topLink != null) {
            // The definition is followed by the localized ads label in bold parentheses and parsed
            // as HTML; for example, "Foo" and "Ad" give "Foo (<b>Ad</b>)".
            val simpleAdText: String = (topLink!!.definition + String.format(
                " (<b>%s</b>)",
                getString(R.string.ads)
            ))
            topLinkView.text = Html.fromHtml(simpleAdText)
        }
        if (bottomLink != null) {
            val simpleAdText: String = (bottomLink!!.definition + String.format(
                " (<b>%s</b>)",
                getString(R.string.ads)
            ))
            bottomLinkView.text = Html.fromHtml(simpleAdText)
        }
        webView = view.findViewById(R.id.webViewContainer)
        // Each new view starts with no history or form data, and clearCache(true) also removes the
        // disk cache.
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        // Theme 0 selects the light background; any other value, including null, selects the dark
        // one.
        val theme: Int? = StaticData.theme
        webView.setBackgroundColor(
            resources.getColor(
                if (theme == 0) R.color.background_color_light else R.color.background_color_dark
            )
        )
        webView.webViewClient = app.detail.DetailWebViewClient(this)
        val settings: WebSettings = webView.getSettings()
        val fontSize = StaticData.fontSize
        // The stored size is converted with toInt, so a fractional value is truncated.
        settings.setDefaultFontSize(fontSize.toInt())
        settings.setDefaultTextEncodingName("utf-8")
        settings.setBlockNetworkLoads(false)
        // JavaScript stays off while network loads are allowed.
        settings.setJavaScriptEnabled(false)
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed;
        // LiveData replays the latest detail to a recreated view without a second load.
        viewModel!!.detail.observe(viewLifecycleOwner, ChangeObserver(this, 0))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the fragment from views and the share provider that may outlive this view.
        topLinkView.setOnClickListener(null)
        bottomLinkView.setOnClickListener(null)
        if (shareActionProvider != null) {
            shareActionProvider!!.setOnShareTargetSelectedListener(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // isEmpty treats null as empty, so nothing is invalidated until share text exists.
        if (!TextUtils.isEmpty(shareText)) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Suspends while DetailRenderer renders this entry into the fragment.
     */
    suspend fun showDetail(detail: Detail) = DetailRenderer(this, detail).render()

    fun bitmapToStream(bitmap: Bitmap?, format: Bitmap.CompressFormat) = bitmapToStream(this, bitmap!!, format)

    private inner class DetailWebViewClient : WebViewClient() {
        // Once the page has loaded, the progress view is swapped for the content.
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            showContent(true)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun bitmapToStream(
            detailFragment: DetailFragment,
            bitmap: Bitmap,
            format: Bitmap.CompressFormat
        ): ByteArrayInputStream {
            val outputStream = ByteArrayOutputStream()

            // Compresses at quality 80 into memory, a value lossless formats such as PNG ignore,
            // and returns a stream over the whole byte array.
            bitmap.compress(format, 80, outputStream)
            val b = outputStream.toByteArray()

            return ByteArrayInputStream(b)
        }
    }
}
