package links

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/** Handles a tapped link in a text; returns false to let the link open as usual. */
fun interface LinkHandler {
    fun onLink(view: TextView, url: String): Boolean
}

/**
 * Link movement that gives a tapped link to linkClickHandler and a link held past the long-press
 * timeout to linkLongClickHandler.
 */
class LinkMovementHandler : LinkMovementMethod() {
    var linkClickHandler: LinkHandler? = null
    var linkLongClickHandler: LinkHandler? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event)
        val layout = widget.layout
        val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
        val offset = layout.getOffsetForHorizontal(line, event.x - widget.totalPaddingLeft + widget.scrollX)
        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            ?: return super.onTouchEvent(widget, buffer, event)
        val held = event.eventTime - event.downTime >= ViewConfiguration.getLongPressTimeout()
        val handler = if (held) linkLongClickHandler else linkClickHandler
        if (handler?.onLink(widget, link.url) != true) link.onClick(widget)
        return true
    }
}
