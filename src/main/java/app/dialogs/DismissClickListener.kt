package app.dialogs

import android.content.DialogInterface
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils

/**
 * [kind] 0: [target] is the rewarded ad place whose offer was cancelled;
 * otherwise [target] is the activity on which the privacy policy consent is stored.
 */
class DismissClickListener(
    private val target: Any,
    private val callback: () -> Unit,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Kind 0 logs a cancelled rewarded-ad offer, and any other kind stores privacy policy
        // consent. The dialog always closes before callback runs. If target's type does not match
        // kind, the cast throws.
        when (kind) {
            0 -> {
                val place = target as AdsManager.Companion.Place
                TrackerUtils.rewarded_ads_dialog_cancel(place.id)
                dialog.dismiss()
                callback()
            }
            else -> {
                val activity = target as BaseItemListActivity
                StaticData.setConsentPrivacyPolicy(activity.baseContext)
                dialog.dismiss()
                callback()
            }
        }
    }
}
