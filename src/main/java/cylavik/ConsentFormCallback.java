package cylavik;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sylerel.medical.app.ads.AdsManager;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;
import com.jalnevo.dictionaries.dictionary16.R;

/**
 * <p>This callback will call in different events during the life circle of the ConsentForm.</p>
 */
public final class ConsentFormCallback extends ConsentFormListener {

    public final AboutActivity activity;

    public ConsentFormCallback(AboutActivity activity) {
        this.activity = activity;
    }

    /**
     * <p>Shows the consent form once it is loaded.</p>
     */
    @Override
    public final void onConsentFormLoaded() {
        // The form may still be null, or the activity may be closing by the time loading finishes;
        // in either case nothing is shown.
        if (activity.consentForm != null && !activity.isFinishing())
            activity.consentForm.show();
    }

    /**
     * Applies the user's consent choice to the ads settings and tracks it.
     *
     * @param consentStatus     - the consent status that the User has selected.
     * @param userPrefersAdFree - indicates whether the user wishes to have an Ad-free product.
     */
    @Override
    public final void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

        // userPrefersAdFree is unboxed here, so it must not be null. Choosing ad-free opens the
        // purchase screen and records no privacy-policy consent.
        if (userPrefersAdFree) {
            PremiumBayActivity.startPremiumBayActivity(R.string.BuyEventStartFromConsentForm, activity);

        } else {
            // user accept to any consent form
            StaticData.setConsentPrivacyPolicy(activity.getBaseContext());
        }

        // Outside the EEA, with a known location, ads stay personalized. Inside or unknown, only
        // NON_PERSONALIZED turns personalization off; PERSONALIZED and UNKNOWN keep it on.
        if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown())
            AdsManager.getAdsManagerInstance().setNonPersonalizedAdsStatus(activity, consentStatus == ConsentStatus.NON_PERSONALIZED);
        else
            AdsManager.getAdsManagerInstance().setNonPersonalizedAdsStatus(activity, false);

        // The label joins status and choice, e.g. NON_PERSONALIZED with false gives
        // "NON_PERSONALIZED-false".
        TrackerUtils.TrackerEvent(activity.getString(R.string.Ads), activity.getString(R.string.adsConsentFormClosed), consentStatus.toString() + "-" + userPrefersAdFree);

    }


    /**
     * <p>This is an optional action.</p>
     */
    @Override
    public final void onConsentFormOpened() {
    }

    /**
     * <p>Shows a privacy policy dialog instead of the failed consent form.</p>
     *
     * @param errorDescription description of the error that occurred.
     */
    @Override
    public final void onConsentFormError(String errorDescription) {
        AboutActivity aboutActivity = this.activity;

        // A dialog is only built while the activity is still alive.
        if (!aboutActivity.isFinishing()) {

            // Setup a dialog to show a link to the App Privacy Policy.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aboutActivity);
            final TextView message = new TextView(aboutActivity);
            message.setClickable(true);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(Html.fromHtml(aboutActivity.getString(R.string.privacy_policy_dialog_text, "https://developer.example/PrivacyPolicy.html")));
            alertDialog.setMessage(Html.fromHtml(aboutActivity.getString(R.string.privacy_policy_dialog_text, "https://developer.example/PrivacyPolicy.html"))).setTitle(R.string.privacy_policy_dialog_title);
            alertDialog.setPositiveButton(R.string.privacy_policy_dialog_ok, new PositiveClickListener(aboutActivity, 0));
            alertDialog.setNegativeButton(R.string.privacy_policy_dialog_cancel, new CloseAppClickListener(aboutActivity, 0));
            // Not cancelable, so the user has to pick one of the two buttons.
            alertDialog.setCancelable(false);
            // show AlertDialog
            AlertDialog dialog = alertDialog.create();
            // The message view exists only once the dialog is shown, so its links are made
            // tappable after show().
            dialog.show();
            ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        }
    }


}
