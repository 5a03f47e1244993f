package cylavik

import android.app.Activity
import android.content.DialogInterface
import com.sylerel.medical.app.data.models.StaticData

/** Positive button: kind 1 runs the given () -> Unit; kind 0 accepts the privacy policy for the given activity. */
class PositiveClickListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) (target as () -> Unit)() else StaticData.setConsentPrivacyPolicy(target as Activity)
    }
}

/** Negative button: kind 1 runs the given () -> Unit; any other kind closes the given activity. */
class CloseAppClickListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) (target as () -> Unit)() else (target as Activity).finish()
    }
}
