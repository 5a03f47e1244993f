/*
 * Main list screen: it handles menu choices, gates clearing history behind a preference check or a
 * rewarded dialog, and observes the billing ViewModel's premium info. It passes each lifecycle
 * step on to an optional banner helper and replaces a failed ad with a cross-promo banner. The
 * helper is null until something outside this class sets it, so every call to it is null-safe.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.billing.ui.BillingViewModel
import com.google.ads.consent.ConsentForm
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.jalnevo.dictionaries.dictionary16.R
import app.consent.ActivityCallbackLambda
import app.consent.NoOpLambda
import app.consent.RewardHandlerLambda
import app.consent.ShowAdsCoroutine
import app.consent.ShowToastLambda
import app.detail.ChangeObserver
import app.dialogs.AppUtilities
import app.dialogs.NoOpCallback
import app.dialogs.ToastCountdownTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import events.ShowAdsFailedEvent
import org.greenrobot.eventbus.EventBus

class ItemsListActivity : BaseItemListActivity() {
    /**
     * hashCode() makes the tag differ per instance, so events posted from different activity
     * objects can be told apart.
     */
    val logTag = "ItemsListActivity ${hashCode()}"
    /**
     * The lifecycle overrides call this through ?., so they do nothing while it is null.
     */
    var adsBannerHelper: AdsBannerBaseHelper? = null
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adsCloseView: ViewGroup
    var consentForm: ConsentForm? = null

    fun runOnActivity(action: () -> Unit) = runOnUiThread(action)
    override fun onSelectedMenuItemChanged(selectedMenuItemId: Long) {
        // Only the ids 1000L and 1002L are handled; any other id falls through with no action.
        if (selectedMenuItemId == 1000L) {
            PremiumBayActivity.startPremiumBayActivity(
                R.string.BuyEventStartFromMenu,
                this
            )
        } else if (selectedMenuItemId == 1002L) {
            // The developer page URL is built from the devPlay string resource.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=${getString(R.string.devPlay)}")
            )
            // Pinning the intent to the store package makes startActivity throw when that app is
            // missing; the catch below shows the error instead of crashing.
            intent.setPackage("com.android.vending")
            try {
                startActivity(intent)
            } catch (exception: Exception) {
                Toast.makeText(this.baseContext, AppUtilities.getErrorMessage(exception), Toast.LENGTH_LONG)
                    .let {
                        // The timer is started right after the toast is shown.
                        ToastCountdownTimer(it, NoOpCallback).apply {
                            it.show()
                            start()
                        }
                    }
            }
        }
    }

    override fun onClearHistoryRequested() {
        // When history deletion is already active, the dialog opens directly; otherwise the user
        // goes through the rewarded dialog for the History ad place.
        if (PreferencesHelper.isHistoryDeleteActive(this)) {
            showClearHistoryDialog()
        } else {
            AppUtilities.showRewardedClearHistoryDialog(
                this@ItemsListActivity,
                AdsManager.Companion.Place.History,
                ShowToastLambda(this),
                NoOpLambda,
                RewardHandlerLambda,
                ActivityCallbackLambda(this)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Создаем ViewModel, привязанный к этой активити
        val viewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // Подписываемся на LiveData, используя this (активити) как LifecycleOwner
        viewModel.premiumInfo.observe(
            this,
            ChangeObserver(this, 1)
        )
        // The close container starts hidden.
        adsCloseView = findViewById(R.id.adclose_container)
        adsCloseView.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        adsBannerHelper?.destroy(this)
    }

    override fun onPause() {
        // Pause and stop reach the helper before super, while start and resume reach it after
        // super, so the helper's calls mirror the activity's own order.
        adsBannerHelper?.pause(this)
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onResume() {
        super.onResume()
        adsBannerHelper?.resume(this)
    }

    override fun onStart() {
        super.onStart()
        adsBannerHelper?.start(this)
    }

    override fun onStop() {
        adsBannerHelper?.stop(this)
        super.onStop()
    }

    override fun onShowAdsFailed(showAds: ShowAdsFailedEvent) {
        // Views are only touched inside Main contexts; if ad_layout is missing, the coroutine ends
        // with no change.
        lifecycleScope.launch(Dispatchers.Default) {
            val adsFrame = withContext(Dispatchers.Main) {
                findViewById<ViewGroup>(R.id.ad_layout)
            } ?: return@launch
            try {
                withContext(Dispatchers.Main.immediate) {
                    findViewById<TextView>(R.id.sponsoredText).visibility = View.VISIBLE
                }

                // Once the callback runs, it waits until the activity is resumed and then posts a
                // new ShowAdsFailedEvent, so this failure handling can run again.
                AdsManager.showCrossPromoBanner(this@ItemsListActivity, adsFrame) {
                    lifecycleScope.launchWhenResumed {
                        withContext(Dispatchers.Default) {
                            EventBus.getDefault()
                                .post(ShowAdsFailedEvent("$logTag    - onShowAdsFailed - after delay"))
                        }
                    }
                }
            } finally {
                withContext(NonCancellable) {
                }
            }
        }
    }



    companion object {

        const val defaultValue = 0

        suspend fun runInBackground(loader: ItemsListActivity) {
            // ShowAdsCoroutine(loader) is the block run on Dispatchers.Default; the caller stays
            // suspended until it returns.
            withContext(Dispatchers.Default, ShowAdsCoroutine(loader))
        }
    }
}
