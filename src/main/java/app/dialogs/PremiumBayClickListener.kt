/*
 * Click handler for a rewarded-ad dialog's premium option: it logs the premium tracking event with
 * the place id, dismisses the dialog, then opens PremiumBayActivity from the given activity.
 */
package app.dialogs

import android.app.Activity
import android.content.DialogInterface
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R

class PremiumBayClickListener(private val place: AdsManager.Companion.Place, private val activity: Activity) : DialogInterface.OnClickListener {

    /**
     * Message resource passed to PremiumBayActivity to mark the purchase as started from the
     * rewarded offer.
     */
    private val messageResId = R.string.BuyEventStartFromRewarded

    override fun onClick(dialog: DialogInterface, which: Int) {
        TrackerUtils.rewarded_ads_dialog_premium_bay(place.id)
        dialog.dismiss()
        PremiumBayActivity.startPremiumBayActivity(messageResId, activity)
    }
}
