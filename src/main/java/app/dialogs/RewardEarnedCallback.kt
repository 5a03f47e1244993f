/*
 * Wraps a reward callback so that every earned reward first logs the success tracking event with
 * the place id and then passes the same RewardItem on.
 */
package app.dialogs

import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import java.util.Objects

class RewardEarnedCallback(
    private val place: AdsManager.Companion.Place,
    private val callback: (RewardItem) -> Unit
) : (RewardItem) -> Unit {
    override fun invoke(rewardItem: RewardItem) {
        Objects.toString(rewardItem)
        TrackerUtils.rewarded_ads_success(place.id)
        callback(rewardItem)
    }
}
