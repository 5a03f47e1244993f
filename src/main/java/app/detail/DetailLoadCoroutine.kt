/*
 * Builds the detail screen's content. It stores the activity's HTML content and a tag-free title,
 * then switches to the main thread to bind the title and load the header image with Glide. A
 * loaded bitmap starts palette generation, and a failed load hides the header. A header click
 * passes the detail id to a LaunchIfIdle instance, whose lambda waits for RESUMED and then runs
 * InterstitialAdCoroutine on Dispatchers.Default.
 */
package app.detail

import android.graphics.Bitmap
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sylerel.medical.app.data.models.Detail
import app.dictionary.search.AppConstants
import app.dictionary.search.LaunchIfIdle
import com.sylerel.medical.app.glide.GlideApp
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class DetailLoadCoroutine(
    private val activity: DetailPdfActivity,
    private val detail: Detail
) {

    /**
     * htmlContent and documentTitle are set on the calling dispatcher before the error check, so
     * they are written even when binding is skipped below.
     */
    suspend fun run() {
        activity.htmlContent = detail.getHTML4PDF(activity)
        // Removes everything between angle brackets, so "<b>Aspirin</b> tablets" becomes "Aspirin
        // tablets".
        val htmlStripped = detail.name.replace(Regex("<[^>]*>"), "")
        activity.documentTitle = htmlStripped

        // переключаемся на Main только для обновления UI
        withContext(Dispatchers.Main.immediate) {
            DetailBindCoroutine(detail, activity).run()
        }
    }

    private class DetailBindCoroutine(
        private val detail: Detail,
        private val activity: DetailPdfActivity
    ) {

        suspend fun run() {
            val error = detail.error
            // A non-empty error leaves the title and the header image untouched.
            if (error.isNotEmpty()) return

            // Заголовок
            activity.titleView!!.text = Html.fromHtml(detail.name)

            val mainImage = detail.mainImage
            // A null or empty path takes the else branch and hides the header.
            if (!TextUtils.isEmpty(mainImage)) {
                val requestOptions = GlideApp.with(activity)
                    .asBitmap()
                    .load(mainImage)
                    .fitCenter()
                    .placeholder(R.drawable.ic_image_not_found)
                    .listener(ImagePaletteListener(activity))

                // Starts the bitmap request. The listener sees the result before Glide puts it
                // into the view.
                requestOptions.into(activity.headerImage!!)

                // A header click passes detail.id to this object, and its lambda leads into the ad
                // path through ResumedAdCoroutine.
                val launch = LaunchIfIdle(
                    Ref.ObjectRef<Job?>(),
                    activity.lifecycleScope,
                    { itemId: Int -> ResumedAdCoroutine(activity).run(itemId) },
                    3000L
                )

                activity.headerImage!!.setOnClickListener(
                    TitleClickListener(detail, 0, launch)
                )
            } else {
                // This already runs on the main dispatcher, so immediate dispatch hides the header
                // without re-posting.
                withContext(Dispatchers.Main.immediate) {
                    HideImageCoroutine(activity).run()
                }
            }
        }

        private class ImagePaletteListener(
            private val activity: DetailPdfActivity
        ) : RequestListener<Bitmap> {

            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                activity.headerImage!!.visibility = View.GONE
                // Returning false lets Glide go on with its own failure handling for the target.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any,
                target: Target<Bitmap>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // A null resource makes the !! throw, and the catch logs it so the load callback
                // does not crash.
                try {
                    val palette: Palette.Builder = Palette.from(resource!!)
                    val paletteAsync: Palette.PaletteAsyncListener = HeaderPaletteListener(activity)
                    palette.generate(paletteAsync)
                } catch (e: Exception) {
                    AppConstants.logError("BaseDetailActivity_V2", "Palette.from(resource).generate", e)
                }
                // Returning false lets Glide put the bitmap into the header view as usual.
                return false
            }
        }

        private class HideImageCoroutine(
            private val activity: DetailPdfActivity
        ) {
            fun run() {
                activity.headerImage!!.visibility = View.GONE
            }
        }

        private class ResumedAdCoroutine(
            private val activity: DetailPdfActivity
        ) {

            fun run(itemId: Int) {
                // launchWhenResumed suspends the block until the activity is at least RESUMED, so
                // a click that arrives while the activity is paused waits.
                activity.lifecycleScope.launchWhenResumed {
                    AdDelayCoroutine(activity, itemId).run()
                }
            }

            private class AdDelayCoroutine(
                private val activity: DetailPdfActivity,
                private val itemId: Int
            ) {
                suspend fun run() {
                    // The ad check runs on a background dispatcher, and InterstitialAdCoroutine
                    // switches back to Main to show its dialog.
                    withContext(Dispatchers.Default) {
                        InterstitialAdCoroutine(activity, itemId).run()
                    }
                }
            }
        }
    }
}
