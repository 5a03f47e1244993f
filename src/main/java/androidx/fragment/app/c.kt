package androidx.fragment.app

import android.app.Activity
import android.widget.TextView
import androidx.palette.graphics.Palette
import app.detail.DetailPdfActivity
import app.ui.listeners.ActivityLinkHandler
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import links.LinkHandler

/**
 * The app's own (String) callback class under its shrunk name (not a library class): the side
 * index's letter listener, a link handler that opens the link, and the entry screen's header
 * palette (kind 13), which colours the collapsed toolbar.
 */
class c(val b: (String) -> Unit, private val activity: Activity? = null) : SideIndexView.OnIndexClickListener, LinkHandler,
    Palette.PaletteAsyncListener {
    constructor(activity: Activity, @Suppress("UNUSED_PARAMETER") kind: Int) : this(ActivityLinkHandler(activity)::open, activity)

    override fun onLink(view: TextView, url: String): Boolean {
        b(url)
        return true
    }

    override fun onGenerated(palette: Palette?) {
        val toolbar = (activity as? DetailPdfActivity)?.collapsingToolbar ?: return
        val color = palette?.getMutedColor(palette.getDominantColor(0)) ?: return
        toolbar.setContentScrimColor(color)
        toolbar.setStatusBarScrimColor(color)
    }
}
