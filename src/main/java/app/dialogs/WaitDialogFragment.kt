/*
 * Displays a title-less wait dialog from the dialog_wait layout; onCreateView reads dialog!!, so
 * the fragment must be shown as a dialog, and the cache map is emptied when its view is destroyed.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jalnevo.dictionaries.dictionary16.R

class WaitDialogFragment : DialogFragment() {
    private val cache = mutableMapOf<Any, Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(STYLE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_wait, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }
}
