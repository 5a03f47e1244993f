/*
 * Gates an action behind privacy-policy consent: with consent already recorded in StaticData the
 * action runs at once, otherwise a dialog asks the user. The dialog is built on the calling thread
 * but created and shown on the main thread.
 */
package app.consent

import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Invokes [onAccepted] if the privacy policy was already accepted, otherwise shows the policy dialog. */
suspend fun privacyPolicyCheck(activity: BaseItemListActivity, onAccepted: () -> Unit) {
    // A finishing screen gets neither the action nor the dialog.
    if (activity.isFinishing) return

    if (StaticData.isConsentPrivacyPolicy) {
        onAccepted()
        return
    }

    val builder = AlertDialog.Builder(activity)
    val message = activity.getString(R.string.privacy_policy_dialog_text, "https://policy.example/privacy.html")
    builder.setMessage(Html.fromHtml(message))
        .setTitle(R.string.privacy_policy_dialog_title)
    // Accepting goes to the DismissClickListener from app.dialogs, not this package's, which
    // receives onAccepted.
    builder.setPositiveButton(R.string.privacy_policy_dialog_ok, app.dialogs.DismissClickListener(activity, onAccepted, 1))
    // Action 2 takes the else branch of HistoryDialogClickListener, so declining closes the list
    // screen.
    builder.setNegativeButton(R.string.privacy_policy_dialog_cancel, HistoryDialogClickListener(activity, 2))
    // Back presses cannot close it, leaving the two buttons as the only way out.
    builder.setCancelable(false)
    
    withContext(Dispatchers.Main.immediate) {
        val dialog = builder.create()
        dialog.show()
        // Makes the links in the message clickable
        val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
        messageTextView?.movementMethod = LinkMovementMethod.getInstance()
    }
}
