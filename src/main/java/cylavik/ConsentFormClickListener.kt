package cylavik

import android.view.View
import com.google.ads.consent.ConsentForm
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import java.net.URL

/**
 * The About screen's "Consent Form" item: builds the consent form over the privacy policy with the
 * personalised, non-personalised and ad-free choices, keeps it on the screen and loads it; it shows
 * once loaded and ConsentFormCallback takes the answer.
 */
class ConsentFormClickListener(private val activity: AboutActivity, kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.consentForm = ConsentForm.Builder(activity, URL("https://developer.example/PrivacyPolicy.html"))
            .withListener(ConsentFormCallback(activity))
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()
        activity.consentForm.load()
    }
}
