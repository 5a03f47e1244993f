package app.ui.listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import links.LinkHandler

/** Opens a tapped link in the app that shows it (browser, mail). */
class ActivityLinkHandler(private val activity: Activity) : LinkHandler {
    fun open(url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    override fun onLink(view: TextView, url: String): Boolean {
        open(url)
        return true
    }
}
