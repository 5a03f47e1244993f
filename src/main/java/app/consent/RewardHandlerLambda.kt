/*
 * Provides a shared reward callback that ignores the RewardItem and calls
 * PreferencesHelper.turnOnMoreFunctionActive.
 */
package app.consent

import com.sylerel.medical.app.ads.adsnetworks.base.RewardItem
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

internal object RewardHandlerLambda : Function1<RewardItem, Unit> {
    override operator fun invoke(it: RewardItem) {
        PreferencesHelper.turnOnMoreFunctionActive()
    }
}
