/*
 * Serves the detail WebView's resources and turns its link clicks into events. Encrypted file URLs
 * are answered with a decrypted stream. JPEG, PNG and WebP URLs are fetched through Glide as
 * bitmaps and re-encoded by the fragment, and anything else falls back to default loading. Clicked
 * links are cut down to a local path and posted on the event bus instead of navigating. Finished
 * page loads tell the fragment to show its content.
 */
package app.detail

import android.graphics.Bitmap
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import events.UrlEvent
import org.greenrobot.eventbus.EventBus
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ExecutionException

class DetailWebViewClient(private val fragment: DetailFragment) : WebViewClient() {
    /**
     * about:blank loads are skipped, so only real pages show the content.
     */
    override fun onPageFinished(view: WebView, url: String) {
        if (!url.contains("about:blank")) {
            fragment.showContent(true)
        }
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        // The encrypted check runs first and outside the try, so an encrypted .jpg goes to the
        // container rather than Glide, and errors from the container are not caught here.
        if (EncryptedFileContainer.isEncryptedFile(url)) {
            val container = EncryptedFileContainer(url)
            return WebResourceResponse(
                container.mimeType,
                container.encoding,
                container.decryptedStream
            )
        }
        try {
            // Extensions match case-insensitively, so "IMG.JPG" matches, but a URL with a query
            // such as "a.jpg?x=1" does not end with ".jpg" and falls through.
            if (url.lowercase(Locale.ROOT).endsWith(".jpg") ||
                url.lowercase(Locale.ROOT).endsWith(".jpeg")
            ) {
                // submit().get() blocks the calling thread until Glide finishes;
                // DiskCacheStrategy.ALL caches both the source and the decoded image.
                val bitmap: Bitmap? = Glide.with(fragment.webView).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(url)
                    .submit()
                    .get()
                // The bitmap is re-encoded in the same format by the fragment's bitmapToStream.
                return WebResourceResponse(
                    "image/jpg",
                    "UTF-8",
                    fragment.bitmapToStream(
                        bitmap,
                        Bitmap.CompressFormat.JPEG
                    )
                )
            }
            if (url.lowercase(Locale.ROOT).endsWith(".png")) {
                val bitmap: Bitmap? = Glide.with(fragment.webView).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(url)
                    .submit()
                    .get()
                return WebResourceResponse(
                    "image/png",
                    "UTF-8",
                    fragment.bitmapToStream(
                        bitmap,
                        Bitmap.CompressFormat.PNG
                    )
                )
            }
            if (url.lowercase(Locale.ROOT).endsWith(".webp")) {
                val bitmap: Bitmap? = Glide.with(fragment.webView).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(url)
                    .submit()
                    .get()
                return WebResourceResponse(
                    "image/webp",
                    "UTF-8",
                    fragment.bitmapToStream(
                        bitmap,
                        Bitmap.CompressFormat.WEBP
                    )
                )
            }

            return super.shouldInterceptRequest(view, url)
        } catch (ignored: ExecutionException) {
            ignored.printStackTrace()
        } catch (ignored: InterruptedException) {
            ignored.printStackTrace()
        }
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Removes encoded and escaped quote marks that can wrap the link.
        val shortUrl = url.replace("/%22", "").replace("\\\"", "")
        val localIndex = shortUrl.indexOf("//local")
        var localUrl = shortUrl.substring(localIndex + 7)
        try {
            localUrl = URLDecoder.decode(localUrl, "utf-8")
            if (localUrl.startsWith("/")) localUrl = localUrl.substring(1)
        } catch (ignored: UnsupportedEncodingException) {
            ignored.printStackTrace()
            // If decoding fails, the click is swallowed and no event is posted.
            return true
        }
        EventBus.getDefault().post(UrlEvent(localUrl))
        // This always returns true, so the WebView never navigates by itself. The path goes out on
        // the event bus as a UrlEvent, and the entry screen opens it.
        return true
    }
}
