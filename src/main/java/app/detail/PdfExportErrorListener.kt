/*
 * On a Lottie load failure for the PDF export animation, switches to the bundled pdfExport.json
 * asset and logs the throwable together with the URL that failed.
 */
package app.detail

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import app.dialogs.AppUtilities

class PdfExportErrorListener(
    private val animationView: LottieAnimationView,
    private val url: String
) : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        animationView.setAnimation("pdfExport.json")
        AppUtilities.logExceptionWithMessage(
            String.format(
                "DetailFragment itemPdf error %s",
                url
            ), result
        )
    }
}
