/*
 * Builds the About screen from AboutItem entries, each pairing a title, an optional icon and an
 * Intent, collected by an AboutPageBuilder. The locale-wrapped context and split install happen in
 * attachBaseContext, before onCreate. The page shows items in the order they are added, and the
 * contact item always comes last. The builder's root view then gets the header icon and
 * description and is placed in frame_container.
 */
package cylavik;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.opensource.AboutLibraries;
import com.jalnevo.dictionaries.dictionary16.R;

import aboutpage.AboutItem;
import aboutpage.AboutPageBuilder;

public class AboutPageActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
        // Done while the context is being attached, so resources and code from installed split
        // modules are reachable by this activity.
        SplitCompat.installActivity(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so any theme it sets applies to the
        // inflated layout.
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutscreen_activity);

        //setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout's toolbar_title shows the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.About);

        ViewGroup content = findViewById(R.id.frame_container);

        // item fields: a = title, b = icon, c = icon color, d = intent
        final AboutItem adsFreeItem;
        {
            AboutItem item = new AboutItem();
            item.a = getString(R.string.ads_free_version);
            item.b = R.drawable.about_icon_google_play;

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.dictionary&referrer=utm_source%3Dourapps%26utm_term%3Dabout");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pins the intent to the Play Store app instead of letting a browser open the web
            // link.
            intent.setPackage("com.android.vending");
            item.d = intent;
            adsFreeItem = item;
        }

        final AboutItem ourAppsItem;
        {
            AboutItem item = new AboutItem();
            item.a = getString(R.string.our_apps);
            item.b = R.drawable.about_icon_google_play;

            // The developer id comes from a string resource and is appended to the query.
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.devPlay));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            item.d = intent;
            ourAppsItem = item;
        }

        final AboutItem gdprItem;
        {
            AboutItem item = new AboutItem();
            item.a = getString(R.string.privacy_policy);

            Uri uri = Uri.parse("https://developer.example/PrivacyPolicy.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // No package is set, so any app that handles web links can open the policy.
            item.d = intent;
            gdprItem = item;
        }

        final AboutItem licensesItem;
        {
            AboutItem item = new AboutItem();
            item.a = getString(R.string.open_source_licenses);

            // Explicit intent that opens an in-app screen rather than an external app.
            Intent intent = new Intent(this, AboutLibraries.class);
            item.d = intent;
            licensesItem = item;
        }

        // page fields: c = root view, d = description, e = icon, f = right-to-left
        AboutPageBuilder builder = new AboutPageBuilder(this);
        builder.f = false;
        builder.d = getString(R.string.app_name) + ". " + String.format(getString(R.string.version), "1.0.31.105");
        builder.e = R.drawable.icon_launcher;

        //add items to about page
        builder.a(gdprItem);
        builder.a(adsFreeItem);
        builder.a(ourAppsItem);
        builder.a(licensesItem);

        // Items added by an override land after the four fixed items and before the contact item.
        configureAboutPage(builder);

        String emailTo = getString(R.string.emailSupport);
        String emailSubject = getString(mehdi.sakout.aboutpage.R.string.about_contact_us);

        AboutItem item = new AboutItem();
        item.a = emailSubject;
        item.b = mehdi.sakout.aboutpage.R.drawable.about_icon_email;
        item.c = mehdi.sakout.aboutpage.R.color.about_item_icon_color;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to e-mail apps, and EXTRA_EMAIL takes an
        // array of recipient addresses.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        item.d = intent;
        builder.a(item);


        TextView descriptionView = builder.c.findViewById(mehdi.sakout.aboutpage.R.id.description);
        ImageView imageView = builder.c.findViewById(mehdi.sakout.aboutpage.R.id.image);

        // A resource id of 0 or less means no icon, so the layout's default image stays.
        if (builder.e > 0) {
            imageView.setImageResource(builder.e);
        }

        // An empty or null description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(builder.d))
            descriptionView.setText(builder.d);

        descriptionView.setGravity(Gravity.CENTER);

        //add to root
        content.addView(builder.c);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Finishes the activity, running any shared-element exit transition first.
            supportFinishAfterTransition();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Empty by default; an override can add items to the builder.
     */
    public void configureAboutPage(AboutPageBuilder builder) {

    }

}
