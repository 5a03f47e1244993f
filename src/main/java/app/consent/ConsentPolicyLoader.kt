/*
 * Builds the Google consent form for an ItemsListActivity with personalized, non-personalized and
 * ad-free choices, loads it, and shows it once loaded while the activity is resumed. The listener
 * callbacks handle the result. Closing the form either opens the premium purchase screen or
 * records privacy-policy consent, then sets the non-personalized ads flag, sends a tracking event
 * and calls ItemsListActivity.runInBackground. A form error goes straight to runInBackground. The
 * form lives in activity.consentForm, which load and show both read, so it must be assigned before
 * load is called.
 */
package app.consent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dictionary.search.AppConstants

suspend fun showConsentForm(activity: ItemsListActivity) {
  val privacyUrl: URL
  try {
    // If the URL is malformed, the function returns before any form is built, so runInBackground
    // is not reached from here.
    privacyUrl = URL("https://apps.example/PrivacyPolicy.html")
  } catch (e: MalformedURLException) {
    AppConstants.log(activity.logTag, "consentDialog can't URL: https://apps.example/PrivacyPolicy.html, error: $e")
    return
  }

  // Building and loading run on the main thread. The immediate dispatcher avoids a re-dispatch
  // when the caller is already on it.
  withContext(Dispatchers.Main.immediate) {
    activity.consentForm = ConsentForm.Builder(activity, privacyUrl)
      .withListener(object : ConsentFormListener() {
        override fun onConsentFormLoaded() {
          activity.lifecycleScope.launchWhenResumed {
            // The state is checked again before showing. If the activity is finishing, the form is
            // simply not shown.
            if (activity.isFinishing || activity.lifecycle.currentState != Lifecycle.State.RESUMED) return@launchWhenResumed
            try {
              withContext(Dispatchers.Main.immediate) {
                activity.consentForm!!.show()
              }
            } catch (e: Exception) {
              AppConstants.logError(activity.logTag, "onConsentFormLoaded.show", e)
            }
          }
        }

        override fun onConsentFormOpened() {
        }

        override fun onConsentFormClosed(consentStatus: ConsentStatus, prefersAdFree: Boolean) {
          // Consent form was closed.
          activity.lifecycleScope.launchWhenResumed {
            withContext(Dispatchers.Default) {
              if (prefersAdFree) {
                PremiumBayActivity.startPremiumBayActivity(R.string.BuyEventStartFromConsentForm, activity)
              } else {
                StaticData.setConsentPrivacyPolicy(activity.applicationContext)
              }
              // Inside the EEA, or when the location is unknown, the flag is true only for a
              // NON_PERSONALIZED choice. Otherwise it is always false.
              if (ConsentInformation.getInstance(activity.applicationContext).isRequestLocationInEeaOrUnknown) {
                AdsManager.getAdsManagerInstance().setNonPersonalizedAdsStatus(
                  activity.applicationContext,
                  consentStatus === ConsentStatus.NON_PERSONALIZED)
              } else {
                AdsManager.getAdsManagerInstance().setNonPersonalizedAdsStatus(activity.applicationContext, false)
              }
              TrackerUtils.TrackerEvent(
                activity.getString(R.string.Ads),
                activity.getString(R.string.adsConsentFormClosed),
                "$consentStatus-$prefersAdFree")
              ItemsListActivity.runInBackground(activity)
            }
          }
        }

        override fun onConsentFormError(errorDescription: String) {
          activity.lifecycleScope.launchWhenResumed {
            // Consent form error.
            ItemsListActivity.runInBackground(activity)
          }
        }
      })
      .withPersonalizedAdsOption()
      .withNonPersonalizedAdsOption()
      .withAdFreeOption()
      .build()

    // Loading completes asynchronously, and the form is shown from onConsentFormLoaded.
    activity.consentForm!!.load()
  }
}
