package app.detail

import androidx.palette.graphics.Palette

/** Colours the entry screen's collapsed toolbar with the header image's muted colour. */
class HeaderPaletteListener(private val activity: DetailPdfActivity) : Palette.PaletteAsyncListener {
    override fun onGenerated(palette: Palette?) {
        val toolbar = activity.collapsingToolbar ?: return
        val color = palette?.getMutedColor(palette.getDominantColor(0)) ?: return
        toolbar.setContentScrimColor(color)
        toolbar.setStatusBarScrimColor(color)
    }
}
