package androidx.fragment.app

import android.app.Activity
import android.widget.TextView
import app.ui.listeners.ActivityLinkHandler
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import links.LinkHandler

/**
 * The app's own (String) callback class under its shrunk name (not a library class): the side
 * index's letter listener, and a link handler that opens the link.
 */
class c(val b: (String) -> Unit) : SideIndexView.OnIndexClickListener, LinkHandler {
    constructor(activity: Activity, @Suppress("UNUSED_PARAMETER") kind: Int) : this(ActivityLinkHandler(activity)::open)

    override fun onLink(view: TextView, url: String): Boolean {
        b(url)
        return true
    }
}
