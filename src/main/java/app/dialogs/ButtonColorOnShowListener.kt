/*
 * Once the dialog is shown, colors the positive, negative and neutral button texts with okColor,
 * cancelColor and bayPremiumColor from AdsConfigManager; the buttons are looked up here because an
 * AlertDialog creates them only when shown.
 */
package app.dialogs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.dictionary.search.AdsConfigManager

class ButtonColorOnShowListener(
    private val dialog: AlertDialog,
    private val remoteConfig: AdsConfigManager,
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface?) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(remoteConfig.okColor)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(remoteConfig.cancelColor)

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            .setTextColor(remoteConfig.bayPremiumColor)
    }
}
