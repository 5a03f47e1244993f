/*
 * Shows the open-source licence list on a screen with its own toolbar by embedding the
 * AboutLibraries LibsSupportFragment. attachBaseContext wraps the context with LocaleHelper and
 * installs split-install support before the activity is created. onCreate applies the theme before
 * super.onCreate, then builds a LibsBuilder that shows licences and versions and passes it to the
 * fragment in its argument Bundle. The toolbar's up button closes the screen.
 */
package com.sylerel.medical.app.ui.opensource;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.jalnevo.dictionaries.dictionary16.R;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;



public class AboutLibraries extends AppCompatActivity {

    @Override
    public final void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
        // Makes code and resources from installed on-demand feature modules available to this
        // activity.
        SplitCompat.installActivity(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the views inflate
        // with it.
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opensource_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout's toolbar_title shows the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.open_source_licenses);

        LibsBuilder licenseData = new LibsBuilder();
        // Passes the names of every field in R.string so the library can find its library and
        // licence entries among the app's string resources.
        licenseData.fields = Libs.toStringArray(R.string.class.getFields());

        // The chained assignment turns on both the licence and the version display.
        licenseData.showLicense = licenseData.showVersion = true;

        Bundle bundle = new Bundle();
        // LibsBuilder travels in the Bundle, so it must stay Serializable.
        bundle.putSerializable("data", licenseData);
        Fragment mFragment = new LibsSupportFragment();
        mFragment.setArguments(bundle);
        // replace rather than add removes whatever fragment is already in frame_container before
        // the new one goes in.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, mFragment).commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                supportFinishAfterTransition();
                return true;
        }

        // Items other than home go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
