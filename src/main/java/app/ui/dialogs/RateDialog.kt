/*
 * Shows a staged rating prompt. The first panel asks whether the user enjoys the app, and the
 * answer swaps it for either a store panel or a feedback panel. The store panel can open a market
 * listing and the feedback panel can compose a support email; a failure in either is shown as a
 * long toast with a countdown timer. Every final button reports to the tracker and dismisses the
 * dialog, and each dismissal records the prompt as switched off through StaticData.
 */
package app.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.dialogs.AppUtilities
import app.dialogs.ToastCountdownTimer
import app.dictionary.search.AppConstants
import app.dialogs.NoOpCallback
import com.sylerel.medical.app.ads.adsnetworks.admob.NullCallbackFunction
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R

/**
 * One listener instance serves all six buttons, and the click handler routes each one by its view
 * id.
 */
class RateDialog : DialogFragment(), View.OnClickListener {
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    /**
     * This relies on onCreateView having already filled the three layout fields, since each panel
     * swap dereferences them with !!.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Only one panel is visible at a time: the enjoy panel is hidden before the follow-up
            // panel is shown.
            R.id.btnRateYes -> {
                enjoyLayout!!.visibility = View.GONE
                storeLayout!!.visibility = View.VISIBLE
            }

            R.id.btnRateNotReally -> {
                enjoyLayout!!.visibility = View.GONE
                feedbackLayout!!.visibility = View.VISIBLE
            }

            R.id.btnOkSureFeedback -> {
                TrackerUtils.rateDialogFeedbackYes()
                // A failure to start the email is caught so that the error text still reaches the
                // user as a toast.
                try {
                    AppConstants.sendEmail(
                        activity, getString(R.string.emailSupport), getString(R.string.app_name), "rate",
                        getString(R.string.changeEmail)
                    )
                } catch (ex: Exception) {
                    val context: Context = MyApplication.getAppContext()
                    val text = AppUtilities.getErrorMessage(ex)
                    val onFinish = NullCallbackFunction(1)
                    val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
                    val timer = ToastCountdownTimer(toast, onFinish)
                    toast.show()
                    timer.start()
                }
                // This runs after the try/catch, so the dialog closes whether or not the email
                // call threw.
                dismiss()
            }

            R.id.btnOkSureStore -> {
                TrackerUtils.rateDialogRateYes()
                val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dictionaries.dictionary16"))
                // startActivity throws when no installed app handles the market URI, and that case
                // is caught here.
                try {
                    startActivity(rateIntent)
                } catch (ex: Exception) {
                    val context: Context = MyApplication.getAppContext()
                    val text = AppUtilities.getErrorMessage(ex)
                    val onFinish = NoOpCallback
                    val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
                    val timer = ToastCountdownTimer(toast, onFinish)
                    toast.show()
                    timer.start()
                }
                dismiss()
            }

            R.id.btnNoThanksFeedback -> {
                TrackerUtils.rateDialogFeedbackNo()
                dismiss()
            }

            R.id.btnNoThanksStore -> {
                TrackerUtils.rateDialogRateNo()
                dismiss()
            }

            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before content is added, so this runs before
        // inflation.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.ratescreen_dialog, null)
        (view.findViewById<View>(R.id.textRateEnjoy) as TextView).text =
            java.lang.String.format(getString(R.string.rateEnjoy), getString(R.string.app_name))
        view.findViewById<View>(R.id.btnRateYes).setOnClickListener(this)
        view.findViewById<View>(R.id.btnRateNotReally).setOnClickListener(this)
        view.findViewById<View>(R.id.btnOkSureFeedback).setOnClickListener(this)
        view.findViewById<View>(R.id.btnOkSureStore).setOnClickListener(this)
        view.findViewById<View>(R.id.btnNoThanksFeedback).setOnClickListener(this)
        view.findViewById<View>(R.id.btnNoThanksStore).setOnClickListener(this)
        storeLayout = view.findViewById(R.id.layoutStore)
        enjoyLayout = view.findViewById(R.id.layoutEnjoy)
        feedbackLayout = view.findViewById(R.id.layoutFeedback)
        TrackerUtils.rateDialogShow()
        return view
    }

    /**
     * This runs on every close path, including the dismiss() calls in onClick and a cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            StaticData.saveRateOff(context)
        } catch (ex: Exception) {
            // A failed save is only logged, so super.onDismiss still runs and the dismissal
            // completes.
            AppConstants.log("DialogRate", "onDismiss", ex)
        }
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * These stay null until onCreateView assigns them.
     */
    private var storeLayout: LinearLayout? = null
    private var enjoyLayout: LinearLayout? = null
    private var feedbackLayout: LinearLayout? = null
}
