/*
 * Starts the main list's ad setup by showing adsCloseView on the main thread, then asking the
 * consent SDK for the status off it. Each listener callback defers its work until the activity is
 * resumed. A known status, a location outside the EEA, or a failed request sets the AdsManager
 * non-personalized flag and then calls runInBackground. An unknown status in the EEA or an unknown
 * location goes to showConsentForm instead.
 */
package app.consent

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startup(
        activity: ItemsListActivity
) {
    // Main.immediate runs at once if already on the main thread, and views may only be changed
    // there.
    withContext(Dispatchers.Main.immediate) {
        activity.adsCloseView.setVisibility(View.VISIBLE)
    }

    withContext(Dispatchers.Default) {
        run {
            // The application context is used here, while the callback asks again with the
            // activity itself.
            val consentInformation = ConsentInformation.getInstance(activity.getApplicationContext())
            val consentListener = object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // launchWhenResumed holds the block until the activity is resumed, so no ad or
                    // form work runs while it is paused.
                    activity.lifecycleScope.launchWhenResumed {
                        withContext(Dispatchers.Default) {
                            consentStatus.toString()
                            val activityConsentInformation = ConsentInformation.getInstance(activity)

                            if (consentStatus != ConsentStatus.UNKNOWN) {
                                val adsManagerInstance = AdsManager.getAdsManagerInstance()
                                // True only for NON_PERSONALIZED in the EEA or an unknown
                                // location; PERSONALIZED anywhere, or NON_PERSONALIZED outside the
                                // EEA, gives false.
                                val nonPersonalized = activityConsentInformation.isRequestLocationInEeaOrUnknown && consentStatus == ConsentStatus.NON_PERSONALIZED
                                adsManagerInstance.setNonPersonalizedAdsStatus(activity, nonPersonalized)
                                ItemsListActivity.runInBackground(activity)
                            }
                            else {
                                // Status is still unknown and the location is EEA or unknown, so
                                // showConsentForm takes over instead of runInBackground.
                                if (activityConsentInformation.isRequestLocationInEeaOrUnknown) {
                                    withContext(Dispatchers.Default) {
                                        showConsentForm(activity)
                                    }
                                } else {
                                    // Outside the EEA an UNKNOWN status sets the flag to false, as
                                    // for personalized ads.
                                    AdsManager.getAdsManagerInstance().setNonPersonalizedAdsStatus(activity, false)
                                    ItemsListActivity.runInBackground(activity)
                                }
                            }
                        }
                    }
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    activity.lifecycleScope.launchWhenResumed {
                        // On failure the flag is false, and startup goes on as it does for a known
                        // status.
                        AdsManager.getAdsManagerInstance().setNonPersonalizedAdsStatus(activity.applicationContext, false)
                        ItemsListActivity.runInBackground(activity)
                    }
                }
            }
            val publisherIds = arrayOf("pub-0000000000000000")
            // The answer arrives later through the listener; startup returns without waiting for
            // it.
            consentInformation.requestConsentInfoUpdate(publisherIds, consentListener)
        }
    }
}

/** The main list's ad start: startup. */
internal class ItemsRefreshTask(private val activity: ItemsListActivity) {
    /**
     * Runs startup for the wrapped activity, so it must be called from a coroutine.
     */
    suspend fun execute() = startup(activity)
}
