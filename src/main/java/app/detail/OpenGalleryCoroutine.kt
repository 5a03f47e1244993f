/*
 * Starts GalleryActivity with itemId under the "item_id" extra, then dismisses the wait dialog.
 * dismissAllowingStateLoss does not throw if the activity's state was already saved.
 */
package app.detail

import android.content.Intent
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity

class OpenGalleryCoroutine(
    private val activity: DetailPdfActivity,
    private val itemId: Int
) {

    fun run() {
        val intent = Intent(activity, GalleryActivity::class.java)
        intent.putExtra("item_id", itemId)
        activity.startActivity(intent)

        // Закрываем диалог ожидания
        activity.waitDialog.dismissAllowingStateLoss()
    }
}
