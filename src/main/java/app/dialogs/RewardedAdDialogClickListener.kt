/*
 * Handles the show-ad choice in a rewarded-ad dialog: logs the event, asks AdsManager for the
 * place's rewarded ad, and shows it with a RewardEarnedCallback so earned rewards are tracked
 * before onRewarded runs.
 */
package app.dialogs

import android.app.Activity
import android.content.DialogInterface
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R

class RewardedAdDialogClickListener(
    private val place: AdsManager.Companion.Place,
    private val activity: Activity,
    private val onAdDismissIfRewarded: () -> Unit,
    private val onError: (String) -> Unit,
    private val onRewarded: (RewardItem) -> Unit
) : DialogInterface.OnClickListener {

    private val errorTextResId = R.string.not_showing_rewarded_ads

    override fun onClick(dialog: DialogInterface, which: Int) {
        TrackerUtils.rewarded_ads_dialog_show_ads(place.id)

        val ads = AdsManager.getAdsManagerInstance().getRewardedAds(place)
        // Not shown when no ad exists for the place or show returns false; onError then gets the
        // localized message, and the dialog is dismissed either way.
        val shown = ads != null &&
                ads.show(
                    activity,
                    RewardEarnedCallback(place, onRewarded),
                    onAdDismissIfRewarded
                )

        if (!shown) {
            onError(activity.getString(errorTextResId))
        }

        dialog.dismiss()
    }
}
