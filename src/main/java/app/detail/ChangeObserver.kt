/*
 * Reacts to one LiveData value in one of three ways, chosen by kind, and casts the untyped target
 * and result to match that choice. Kind 0 shows a Detail in a DetailFragment. Kind 1 runs an
 * ItemsListLoader with PremiumInfo for an ItemsListActivity. Any other kind makes FirstPrepare
 * work out which language and feature splits are missing and either start installing them or
 * report the language ready. The first two defer their work with launchWhenResumed, so it runs
 * only while the owner is resumed.
 */
package app.detail

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.splitinstall.SplitInstallRequest
import app.billing.db.PremiumInfo
import app.consent.ItemsListLoader
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.jalnevo.dictionaries.dictionary16.R

/**
 * kind and target must agree, because each branch casts unchecked; a kind of 0 paired with
 * anything but a DetailFragment throws ClassCastException on the first change.
 */
class ChangeObserver(private val target: Any, private val kind: Int) : Observer<Any> {
    override fun onChanged(result: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as DetailFragment
                val detail = result as Detail
                // launchWhenResumed suspends while the fragment is paused, so a Detail emitted in
                // the background is shown once the fragment resumes.
                fragment.lifecycleScope
                    .launchWhenResumed { fragment.showDetail(detail) }
            }
            1 -> {
                val activity = target as ItemsListActivity
                val premiumInfo = result as PremiumInfo
                activity.lifecycleScope
                    .launchWhenResumed { ItemsListLoader(premiumInfo, activity).load() }
            }
            else -> {
                val activity = target as FirstPrepare
                val lang = StaticData.lang
                // Both feature names are checked against the modules already installed, so only
                // missing ones join the request.
                val installedModules = activity.splitInstallManager.installedModules
                val pdfFeature = activity.getString(R.string.features_name_template, lang)
                val hasPdfFeature = installedModules.contains(pdfFeature)
                val ftsFeatureName = activity.getString(R.string.features_fts_name_template)
                val hasFtsFeature = installedModules.contains(ftsFeatureName)
                val request = SplitInstallRequest.newBuilder()
                // shouldUseSplits records whether any language or module was added, so an empty
                // request is never started.
                var shouldUseSplits = false
                // Load and install the requested language
                if (!activity.splitInstallManager.installedLanguages.contains(lang)) {
                    request.addLanguage(LocaleHelper.getLocaleForLang(lang))
                    shouldUseSplits = true
                }
                // The lang-specific feature is only requested when offline images are enabled.
                if (!hasPdfFeature && StaticData.images_offline) {
                    request.addModule(pdfFeature)
                    shouldUseSplits = true
                }
                // The fts feature is requested only when ads are disabled and it is not installed
                // yet.
                if (PreferencesHelper.isAdsDisabled(activity) && !hasFtsFeature) {
                    request.addModule(ftsFeatureName)
                    shouldUseSplits = true
                }
                // onLanguageReady is called here only when nothing has to be installed; otherwise
                // the install starts and progress is shown from 0.
                if (shouldUseSplits) {
                    activity.splitInstallManager.startInstall(request.build())
                    activity.updateProgress(0, activity.getString(R.string.init_lang_resources))
                } else {
                    activity.onLanguageReady(lang)
                }
            }
        }
    }
}
