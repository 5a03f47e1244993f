/*
 * Runs the main list screen: a RecyclerView of titles fed by a CursorLoader, a letter side index,
 * a search action view and a navigation drawer that switches among titles (0), favorites (1) and
 * history (2). The selected section in m_currentMenuItemd and the search text in
 * m_searchFilterText are the shared state. Drawer clicks and new intents change them and restart
 * loader 0, onCreateLoader turns them into a content URI and layout changes, and onLoadFinished
 * swaps the cursor into the adapter and rebuilds the index. Both fields survive recreation through
 * Icepick, restored in onCreate before the drawer reads them. EventBus is registered only between
 * onResume and onPause, where sticky SectionChangedEvent and UrlEvent update the toolbar title and
 * open DetailFragment.
 */
package com.sylerel.medical.app.ui.mainscreen

import adapters.AlphabetIndexer
import app.ui.listeners.TitleListAdapter
import android.app.AlarmManager
import android.app.AlertDialog as PlatformAlertDialog
import android.app.PendingIntent
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consent.DismissClickListener
import app.consent.FilterChangeHandler
import app.consent.HistoryDialogClickListener
import app.consent.IntCallbackAdapter
import app.consent.ListScrollListener
import app.consent.resumeLaunch
import app.dictionary.search.AppConstants
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity
import cylavik.CloseAppClickListener
import cylavik.PositiveClickListener
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.glide.GlideApp
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.jalnevo.dictionaries.dictionary16.R
import app.detail.DetailFragment
import app.ui.dialogs.RateDialog
import events.SectionChangedEvent
import events.ShowAdsFailedEvent
import events.UrlEvent
import app.dialogs.AppUtilities
import app.dialogs.WaitDialogFragment
import icepick.Icepick
import icepick.State
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import provider.Contract
import app.dictionary.search.Debouncer
import app.dictionary.search.LaunchIfIdle
import app.dictionary.search.SearchQueryListener
import app.dictionary.search.SearchState

/**
 * Open so subclasses can override the hooks onSelectedMenuItemChanged, onClearHistoryRequested and
 * onShowAdsFailed; the activity is also the callback for its single loader, id 0.
 */
open class BaseItemListActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor> {
    private var recyclerView: RecyclerView? = null
    internal var adapter: TitleListAdapter? = null
    /**
     * Number of items ahead that RecyclerViewPreloader is given to preload images for while the
     * list scrolls.
     */
    private val preloadCount = 5
    private var sideIndex: SideIndexView? = null
    private lateinit var mainLayout: View
    private var toolbar: Toolbar? = null
    private var searchMenuItem: MenuItem? = null
    private var clearHistoryMenuItem: MenuItem? = null
    private var scanMenuItem: MenuItem? = null
    var searchView: SearchView? = null
    private var drawerResult: Drawer? = null
    private lateinit var preloadSizeProvider: ViewPreloadSizeProvider<String>

    /**
     * Selected section: 0 titles, 1 favorites, 2 history, matching drawer identifiers 0 to 2 one
     * to one; saved by Icepick so a recreated activity reopens the same section.
     */
    @State
    @JvmField
    var m_currentMenuItemd: Long = 0

    /**
     * Current non-empty search text or null; in this class onCreateLoader sets it, to null in
     * every branch except the search branch.
     */
    @State
    @JvmField
    var m_searchFilterText: String? = null
    private var toolbarTitle: TextView? = null
    lateinit var waitDialog: WaitDialogFragment
    /**
     * Margin end from the layout, captured in onCreate before any loader narrows it to 4dp, so the
     * titles branch of onCreateLoader can put it back.
     */
    private var itemListMarginEnd = 0


    /**
     * The base context is wrapped through LocaleHelper before super receives it, so the activity
     * resolves resources through the wrapped context; split support is installed after that.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
        SplitCompat.installActivity(this)
    }

    /**
     * Not cancelable, so only the two buttons close it: OK goes to HistoryDialogClickListener with
     * 0 and Cancel to DismissClickListener.
     */
    fun showClearHistoryDialog() {
        val dlgAlert = AlertDialog.Builder(this)
        dlgAlert.setMessage(R.string.alert_clear_hisory_msg)
        dlgAlert.setTitle(R.string.alert_clear_hisory_title)
        dlgAlert.setPositiveButton(
            R.string.privacy_policy_dialog_ok,
            HistoryDialogClickListener(
                this,
                0
            )
        )
        dlgAlert.setNegativeButton(
            R.string.privacy_policy_dialog_cancel,
            DismissClickListener()
        )
        dlgAlert.setCancelable(false)
        val alert = dlgAlert.create()
        alert.show()

        // The message view can only be found once the dialog is shown, so link handling is set
        // after show().
        val textView = alert.findViewById<TextView>(android.R.id.message)
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Hook for the clear-history menu item; subclasses may replace the confirmation dialog.
     */
    open fun onClearHistoryRequested() {
        showClearHistoryDialog()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Sticky, so the last SectionChangedEvent is delivered as soon as registration happens in
     * onResume. Html renders the premium suffix in bold.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onChangeToolboxTitle(event: SectionChangedEvent) {
        // The title follows the selected menu item; the event carries no title of its own
        var title = resources.getString(R.string.app_name)
        // Section 0, including search results, keeps the app name.
        if (1L == m_currentMenuItemd) {
            title = getString(R.string.Favorites)
        } else if (2L == m_currentMenuItemd) {
            title = getString(R.string.history)
        }
        val premium = if (PreferencesHelper.isAdsDisabled(this)) " <b>(Premium)</b>" else ""
        toolbarTitle!!.setText(Html.fromHtml(title + premium))
    }

    /**
     * Puts the event's URL under "url" in a DetailFragment that replaces item_detail_container;
     * the back-stack entry lets Back return to the list. Being sticky, it also receives the last
     * posted UrlEvent each time onResume registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onClickUrl(event: UrlEvent) {
        val arguments = Bundle()
        arguments.putString("url", event.url)
        val fragment = DetailFragment()
        fragment.arguments = arguments
        val supportFragment = supportFragmentManager
        supportFragment.beginTransaction()
            .replace(R.id.item_detail_container, fragment)
            .addToBackStack("DetailFragment").commit()
    }

    public override fun onCreate(inState: Bundle?) {
        // The theme is set before super.onCreate so views inflated by setContentView use it.
        StaticData.changeToTheme(this, false)
        super.onCreate(inState)
        // Section and filter are restored first, because the drawer selection, side index
        // visibility and loader set up below all read them.
        Icepick.restoreInstanceState(this, inState)


        setContentView(R.layout.mainscreen_activity)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        mainLayout = findViewById<View>(R.id.main_layout)
        val appBar = findViewById<AppBarLayout>(R.id.app_bar)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)

       setSupportActionBar(toolbar)
        // The layout's toolbar_title shows the title.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        recyclerView = findViewById(R.id.item_list)
        // The layout must supply a LinearLayoutManager; its orientation sets the divider
        // direction.
        val divider = DividerItemDecoration(
            recyclerView!!.context,
            (recyclerView!!.layoutManager as LinearLayoutManager?)!!.orientation
        )
        recyclerView!!.addItemDecoration(divider)
        try {
            preloadSizeProvider = ViewPreloadSizeProvider()
            // Item clicks go through LaunchIfIdle with lifecycleScope and a 2000 ms value before
            // reaching resumeLaunch with the item id.
            val itemClickDebounced = LaunchIfIdle(
                Ref.ObjectRef(),
                lifecycleScope,
                { itemId: Int -> resumeLaunch(itemId, this) },
                2000L
            )
            adapter = TitleListAdapter(this, preloadSizeProvider, IntCallbackAdapter(itemClickDebounced))
            recyclerView!!.adapter = adapter

            recyclerView!!.setHasFixedSize(true)
            // ListScrollListener receives the Glide preloader, which sizes requests through
            // preloadSizeProvider for up to preloadCount items ahead.
            recyclerView!!.addOnScrollListener(
                ListScrollListener(
                    this,
                    RecyclerViewPreloader(
                        GlideApp.with(this),
                        adapter!!,
                        preloadSizeProvider,
                        preloadCount
                    )
                )
            )
        } catch (ex: java.lang.Exception) {
            // Any exception while building the adapter or preloader shows this non-cancelable
            // dialog whose only button goes to HistoryDialogClickListener with 1. Setup then
            // continues; adapter may stay null, in which case the side index block below is
            // skipped.
            val builder = PlatformAlertDialog.Builder(this)
            builder.setTitle(getString(R.string.database_corrupted))
                .setMessage(
                    String.format(
                        getString(R.string.message_100mb),
                        getString(R.string.message_size_base)
                    )
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close_app), HistoryDialogClickListener(this, 1))
            val alert = builder.create()
            alert.show()
        }

        val params = recyclerView!!.layoutParams
        itemListMarginEnd =
            if (params is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(params) else 0
        waitDialog = WaitDialogFragment()
        sideIndex = findViewById(R.id.side_index)
        // Shown first; the check after the drawer is built hides it again for favorites, history
        // or a restored filter.
        sideIndex!!.visibility = View.VISIBLE
        if (adapter != null && sideIndex != null) {
            sideIndex!!.setIndexList(adapter!!.alphabetIndexer.sections)
            // Letter taps pass through Debouncer on lifecycleScope. A letter is lowercased in the
            // app locale and its first character compared with the key of each letterPositions
            // pair; for "B" the first pair keyed 'b' gives the position, scrolled to with a 5 px
            // offset. A letter with no pair leaves pos at 0, and "#" scrolls straight to the top.
            val letterClickHandler = Debouncer(Ref.ObjectRef(), lifecycleScope, object : Function1<String, Unit> {
                override fun invoke(it: String) {
                    var pos = 0
                    if (it != "#") {
                        val sections = adapter!!.alphabetIndexer.letterPositions
                        for (section in sections) {
                            if (section.first.compareTo(
                                    it.lowercase(AppUtilities.getAppLocale())
                                        .get(0)
                                ) == 0
                            ) {
                                pos = section.second!!
                                break
                            }
                        }
                        (recyclerView!!.layoutManager as LinearLayoutManager?)!!.scrollToPositionWithOffset(
                            pos,
                            5
                        )
                    } else {
                        (recyclerView!!.layoutManager as LinearLayoutManager?)!!.scrollToPosition(
                            0
                        )
                    }
                }
            })
            sideIndex!!.setOnItemClickListener { letter -> letterClickHandler.invoke(letter) }
        }

        // Thirteen slots in drawer order; identifiers, not array positions, drive the filtering
        // and click handling below, and only items 0 to 2 take a selected flag from the restored
        // section.
        val items = arrayOfNulls<IDrawerItem<*, *>>(13)
        items[0] = PrimaryDrawerItem().withName(getString(R.string.app_name))
            .withIcon(FontAwesome.Icon.faw_home).withIdentifier(0)
            .withSetSelected(0L == m_currentMenuItemd)
        items[1] = PrimaryDrawerItem().withName(R.string.Favorites)
            .withIcon(FontAwesome.Icon.faw_star).withIdentifier(1)
            .withSetSelected(1L == m_currentMenuItemd)
        items[2] = PrimaryDrawerItem().withName(R.string.history)
            .withIcon(FontAwesome.Icon.faw_history).withIdentifier(2)
            .withSetSelected(2L == m_currentMenuItemd)
        items[3] = DividerDrawerItem()
        items[4] = PrimaryDrawerItem().withName(R.string.select_scan_online)
            .withIcon(R.drawable.ic_baseline_photo_camera_24)
            .withIdentifier(8)
        items[5] = PrimaryDrawerItem().withName(R.string.select_scan_offline)
            .withIcon(FontAwesome.Icon.faw_picture_o).withIdentifier(9)
        items[6] = PrimaryDrawerItem().withName(R.string.settings)
            .withIcon(FontAwesome.Icon.faw_cogs).withIdentifier(6)
        // Identifier 5000 lets this divider be hidden together with the ad-related items.
        items[7] = DividerDrawerItem().withIdentifier(5000)
        items[8] = PrimaryDrawerItem().withName(R.string.our_apps).withIcon(R.drawable.about_icon_google_play)
            .withIdentifier(1002)
        items[9] =
            PrimaryDrawerItem().withName(R.string.disable_ads).withIcon(FontAwesome.Icon.faw_usd)
                .withIdentifier(1000)
        items[10] = DividerDrawerItem()
        items[11] = PrimaryDrawerItem().withName(R.string.action_item_menu_recallemail)
            .withIcon(FontAwesome.Icon.faw_envelope).withIdentifier(7)
        items[12] = PrimaryDrawerItem().withName(R.string.About)
            .withIcon(FontAwesome.Icon.faw_info_circle).withIdentifier(4)
        val drawerItemList: MutableList<IDrawerItem<*, *>> = ArrayList<IDrawerItem<*, *>>()
        for (item in items) {
            val identifier = item!!.identifier
            // Items 1002, 1000 and 5000 are hidden when ads are disabled, items 8 and 9 are always
            // hidden, and every other item is kept. With ads enabled, 11 of the 13 entries remain;
            // with ads disabled, 8.
            val hide =
                if (identifier == 1002L || identifier == 1000L || identifier == 5000L) PreferencesHelper.isAdsDisabled(
                    this
                ) else identifier == 8L || identifier == 9L
            if (hide) continue
            drawerItemList.add(item)
        }
        // withSavedInstance(inState) lets the drawer read back the state it wrote in
        // onSaveInstanceState.
        drawerResult = DrawerBuilder(this)
            .withRootView(R.id.drawer_container)
            .withTranslucentStatusBar(false)
            .withToolbar(toolbar!!)
            .withActionBarDrawerToggleAnimated(true)
            .withHasStableIds(true)
            .withDrawerItems(drawerItemList)
            .withOnDrawerItemClickListener { _, _, drawerItem ->
                when (drawerItem.identifier.toInt()) {
                    // Each section click stores the new id, tells subclasses, collapses the search
                    // view and restarts loader 0 with null args, so onCreateLoader applies no
                    // filter. These branches return true, unlike the false from onOtherDrawerItem.
                    0 -> {
                        m_currentMenuItemd = 0
                        onSelectedMenuItemChanged(m_currentMenuItemd)
                        searchView!!.isIconified = true
                        supportLoaderManager.restartLoader(0, null, this@BaseItemListActivity)
                        true
                    }

                    1 -> {
                        m_currentMenuItemd = 1
                        onSelectedMenuItemChanged(m_currentMenuItemd)
                        searchView!!.isIconified = true
                        supportLoaderManager.restartLoader(0, null, this@BaseItemListActivity)
                        true
                    }

                    2 -> {
                        m_currentMenuItemd = 2
                        onSelectedMenuItemChanged(m_currentMenuItemd)
                        searchView!!.isIconified = true
                        supportLoaderManager.restartLoader(0, null, this@BaseItemListActivity)
                        true
                    }

                    else -> onOtherDrawerItem(drawerItem.identifier)
                }
            }
            .withSavedInstance(inState)
            .build()
        // A transparent scrim leaves the list behind the open drawer undimmed.
        drawerResult!!.drawerLayout.setScrimColor(Color.TRANSPARENT)


        // The side index shows only for the unfiltered titles list; for example, a restored filter
        // "abc" in section 0 hides it.
        if (TextUtils.isEmpty(m_searchFilterText) && 0L == m_currentMenuItemd) sideIndex!!.visibility =
            View.VISIBLE else sideIndex!!.visibility = View.GONE
        // initLoader reuses loader 0 if it already exists; otherwise onCreateLoader builds it from
        // the current section.
        supportLoaderManager.initLoader(0, null, this)

        var isNeedRate = false

        if (!isFinishing) {
            val context: Context = applicationContext

            // Days are the whole days since the first start. For example, a first start on the
            // 3rd with today the 10th, at the same hour or later, gives 7. The counter is reset
            // before the dialog is shown.
            if (StaticData.onRate && StaticData.isDetailsStartRate) {
                val firstStart = Calendar.getInstance()
                firstStart.timeInMillis = StaticData.dateFirstStart
                val daysFromFirstStart =
                    TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().timeInMillis - firstStart.timeInMillis).toInt()
                val rateConfig = MyApplication.getInstance().getRateConfig()
                // firstStartCount must be strictly greater than minStartCount: with minStartCount
                // 5 the sixth start is the first that qualifies, and only once minDays have also
                // passed.
                if (StaticData.firstStartCount > rateConfig.minStartCount && daysFromFirstStart >= rateConfig.minDays) {
                    StaticData.resetRateCounter(context)
                    isNeedRate = true
                }
            }

            if (isNeedRate) {
                val dialog: DialogFragment = RateDialog() // Show dialog through dialog fragment
                dialog.show(supportFragmentManager, "dlgRate")
            }
        }

    }

    /**
     * Drawer items other than the three sections: Settings, About, Feedback, and the ones
     * subclasses handle (Our apps, Disable ads). The drawer closes after them.
     */
    private fun onOtherDrawerItem(identifier: Long): Boolean {
        // Identifiers other than 6, 4 and 7 go to onSelectedMenuItemChanged, which does nothing in
        // this class.
        when (identifier) {
            6L -> startActivity(Intent(this, SettingsActivity::class.java))
            4L -> startActivity(Intent(this, AboutActivity::class.java))
            7L -> AppConstants.sendEmail(this, getString(R.string.emailSupport), getString(R.string.app_name),
                getString(R.string.action_item_menu_recallemail), getString(R.string.changeEmail))
            else -> onSelectedMenuItemChanged(identifier)
        }
        return false
    }

    /**
     * Empty hook called with the drawer identifier: 0 to 2 after a section change, or another id
     * for an item onOtherDrawerItem does not handle.
     */
    open fun onSelectedMenuItemChanged(menuItemId: Long) {

    }

    /**
     * Picks the URI from the section and filter. Favorites and history drop the search text, hide
     * the side index and narrow margin end to 4dp. The titles list shows the index and restores
     * the layout margin. The search branch posts no SectionChangedEvent, so the toolbar title is not
     * refreshed there.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // onNewIntent passes the search query under "filter"; drawer clicks and initLoader pass
        // null args, which in section 0 leads to the titles list.
        val filter =
            (if (args != null && args.containsKey("filter")) args.getString("filter") else null)
        var uri: Uri
        // Sections are checked before the filter, so in favorites or history any filter in args is
        // dropped.
        if (2L == m_currentMenuItemd) {
            uri = Contract.History.CONTENT_HISTORY_URI.buildUpon().appendQueryParameter("favorites", "true")
                .build()
            m_searchFilterText = null
            sideIndex!!.visibility = View.GONE
            val params = recyclerView!!.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, AppUtilities.dpToPx(4), params.bottomMargin)
            // Posted sticky so the title refreshes now if registered, or at the next registration
            // in onResume, as during onCreate.
            EventBus.getDefault().postSticky(SectionChangedEvent())
        } else if (1L == m_currentMenuItemd) {
            uri = Contract.Word.CONTENT_FAVORITES_URI.buildUpon()
                .appendQueryParameter("favorites", "true").build()
            m_searchFilterText = null
            sideIndex!!.visibility = View.GONE
            val params = recyclerView!!.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, AppUtilities.dpToPx(4), params.bottomMargin)
            EventBus.getDefault().postSticky(SectionChangedEvent())
        } else if (!TextUtils.isEmpty(filter)) {
            uri = Contract.Word.CONTENT_SEARCH_URI.buildUpon()
                .appendQueryParameter("filter", filter).build()
            // The text is kept so a recreated menu can put it back into the SearchView and
            // onLoadFinished can report the search.
            m_searchFilterText = filter
            sideIndex!!.visibility = View.GONE
            val params = recyclerView!!.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, AppUtilities.dpToPx(4), params.bottomMargin)
        } else {
            // Titles list: margin end returns to the value captured from the layout.
            uri = Contract.Word.CONTENT_TITLES_URI
            m_searchFilterText = null
            sideIndex!!.visibility = View.VISIBLE
            val params = recyclerView!!.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                params.leftMargin, params.topMargin, itemListMarginEnd,
                params.bottomMargin
            )
            EventBus.getDefault().postSticky(SectionChangedEvent())
        }

        // No projection, selection or sort order is given; the URI alone selects the rows.
        return CursorLoader(this, uri, null, null, null, null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.mainscreen_menu, menu)
        // These items are cached for onPrepareOptionsMenu and onNewIntent, which dereference them.
        clearHistoryMenuItem = menu.findItem(R.id.clear_history)
        scanMenuItem = menu.findItem(R.id.scanObjects)
        searchMenuItem = menu.findItem(R.id.action_search)
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView = searchMenuItem!!.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(this.componentName))
        val searchViewConnector =
            SearchState(this, FilterChangeHandler(this))
        searchView!!.setOnQueryTextListener(
            SearchQueryListener(
                searchViewConnector
            )
        )
        // A restored filter is shown in the view again without being submitted.
        if (!TextUtils.isEmpty(m_searchFilterText)) {
            searchView!!.setQuery(m_searchFilterText, false)
        }
        return true
    }


    /**
     * References are dropped after super.onDestroy; listeners on the views are cleared before
     * nulling, since they hold this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        toolbar = null
        adapter = null


        if (recyclerView != null) {
            recyclerView!!.clearOnScrollListeners()
            recyclerView = null
        }

        if (sideIndex != null) {
            sideIndex!!.setOnItemClickListener(null)
            sideIndex = null
        }

        searchMenuItem = null

        if (searchView != null) {
            searchView!!.setOnQueryTextListener(null)
            searchView = null
        }

        drawerResult = null
        toolbarTitle = null
    }

    /**
     * On the first load swapCursor returns null, so nothing is reset. Every later load closes the
     * old cursor, clears TitleListAdapter.seenTitles, puts in a fresh AlphabetIndexer, scrolls to
     * the top and reloads the side index letters.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        var mIsDataChanged = false
        if (adapter != null && data != null) {
            val oldCursor = adapter!!.swapCursor(data)
            if (oldCursor != null) {
                oldCursor.close()
                mIsDataChanged = true
            }
            var needhack = false
            if (mIsDataChanged) {
                TitleListAdapter.seenTitles.clear()
                adapter!!.alphabetIndexer = AlphabetIndexer()
                needhack = true
            }
            if (needhack) {
                recyclerView!!.scrollToPosition(0)
                sideIndex!!.setIndexList(adapter!!.alphabetIndexer.sections)
                // Tracking happens only in section 0 with a filter: an empty cursor reports
                // searchEmpty, any other count reports search.
                if (!TextUtils.isEmpty(m_searchFilterText) && 0L == m_currentMenuItemd) {
                    if (data.count == 0) {

                        TrackerUtils.searchEmpty(baseContext, StaticData.lang, m_searchFilterText)
                    } else TrackerUtils.search(baseContext, StaticData.lang, m_searchFilterText)
                }
                sideIndex!!.invalidate()
            }
        }
    }

    /**
     * swapCursor(null) drops the adapter's reference to the cursor the loader is releasing.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        if (adapter != null) adapter!!.swapCursor(null)
    }

    /**
     * ACTION_SEARCH expands the search item, shows the query without submitting it and reloads
     * with it as the filter. Any other intent selects the section from extra "selected_menu_item",
     * 0 if absent, and reloads.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            searchMenuItem!!.expandActionView()
            searchView!!.setQuery(query, false)
            val bundle = Bundle()
            bundle.putString("filter", query)
            supportLoaderManager.restartLoader(0, bundle, this)
        } else {
            m_currentMenuItemd = intent.getLongExtra(
                "selected_menu_item",
                0
            )

            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    /**
     * clear_history and scanObjects both end with super's result; only home returns true directly.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clear_history -> {
                TrackerUtils.clearHistory()
                onClearHistoryRequested()
                return super.onOptionsItemSelected(item)
            }

            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.scanObjects -> {
                // Neither scan choice triggers any action here
                val android11Functionality = {
                }
                val androidOlderFunctionality = {
                }
                TrackerUtils.showSelectScanDialog()
                val dlgAlert =
                    AlertDialog.Builder(this)
                dlgAlert.setMessage(R.string.select_scan_text)
                dlgAlert.setTitle(R.string.select_scan_title)
                dlgAlert.setPositiveButton(
                    R.string.select_scan_online,
                    PositiveClickListener(android11Functionality, 1)
                )
                dlgAlert.setNegativeButton(
                    R.string.select_scan_offline,
                    CloseAppClickListener(androidOlderFunctionality, 1)
                )
                val alert = dlgAlert.create()
                alert.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Search shows only in titles (0), clear history only in history (2), scan never; the
        // cached items require onCreateOptionsMenu to have run first.
        searchMenuItem!!.isVisible = 0L == m_currentMenuItemd
        clearHistoryMenuItem!!.isVisible = 2L == m_currentMenuItemd
        scanMenuItem!!.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            // Only a single result equal to PERMISSION_GRANTED opens the scanner activity by
            // explicit class name; anything else, including an empty array from a cancelled
            // request, shows the denied toast.
            REQUEST_CAMERA_PERMISSION ->
                // Received permission result for camera permission.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        this,
                        getString(R.string.camera_permission_granted),
                        Toast.LENGTH_SHORT
                    ).show()
                    val iScannerOnlineActivity = Intent()
                    iScannerOnlineActivity?.setClassName(
                        "com.jalnevo.dictionaries.dictionary16",
                        "com.jalnevo.dictionaries.dictionary16.ml.search.images.ScannerOnlineActivity"
                    )
                    startActivity(iScannerOnlineActivity)
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.camera_permission_denied),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        // A settings change that needs a restart releases MyApplication and relaunches
        // FirstPrepare. Below API level Q the launch is scheduled through AlarmManager 500 ms
        // ahead; from Q on it starts at once in a new, cleared task. This activity finishes in
        // both cases.
        if (StaticData.isSettingsChangeNeedRestartApp) {
            StaticData.isSettingsChangeNeedRestartApp = false
            val mStartActivity = Intent(this, FirstPrepare::class.java)
            MyApplication.release()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val mPendingIntent = PendingIntent.getActivity(applicationContext, 0, mStartActivity, 0)
                val mgr = getSystemService(ALARM_SERVICE) as AlarmManager
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent)
                finish()
            } else {
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                super.startActivity(mStartActivity)
                finish()
            }
        }

        // Registration comes after the restart check. The sticky SectionChangedEvent then refreshes
        // the title at once.
        EventBus.getDefault().register(this)
        EventBus.getDefault().postSticky(SectionChangedEvent())
    }

    /**
     * Drawer state goes into the Bundle before super; Icepick adds the section and filter after,
     * so onCreate can restore both.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        //add the values which need to be saved from the drawer to the bundle
        drawerResult!!.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
        Icepick.saveInstanceState(this, outState)
    }

    /**
     * Runs on an EventBus background thread; an override that touches views must switch to the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    open fun onShowAdsFailed(showAds: ShowAdsFailedEvent) {
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult.
         */
        const val REQUEST_CAMERA_PERMISSION = 0
    }
}
