/*
 * Shows a portrait, swipeable gallery of the images for one item. The activity reads an "item_id"
 * extra and builds a pager adapter that fetches that item's ImageInfo list. The adapter creates
 * one fragment per image and hands it the ImageInfo through its arguments bundle. Each fragment
 * loads the image URL into a zoomable view with Glide and fills in the description, rendered from
 * HTML, and the source text. While resumed, the activity is registered with the default EventBus.
 */
package app.gallery;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.data.models.ImageInfo;
import com.sylerel.medical.app.data.models.RepoImages;
import com.sylerel.medical.app.glide.GlideApp;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.ortiz.touch.TouchImageView;
import com.jalnevo.dictionaries.dictionary16.R;

import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import events.ShowAdsFailedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseGalleryActivity extends AppCompatActivity {
    public ImagePagerAdapter pagerAdapter;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the incoming context with LocaleHelper before anything reads resources, so strings
        // resolve in the locale it picks; SplitCompat then makes on-demand module code and
        // resources reachable from this activity.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleryscreen_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle bundle = getIntent().getExtras();
        // Without an "item_id" extra no adapter is built, so the pager stays empty and
        // pagerAdapter stays null.
        if (bundle.containsKey("item_id")) {
            final int itemId = bundle.getInt("item_id");
            final FragmentManager manager = getSupportFragmentManager();
            final Context context = getBaseContext();
            pagerAdapter = new ImagePagerAdapter(context, manager, itemId);

            final ViewPager viewPager = findViewById(R.id.container);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu has no entries of its own.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Closes the gallery and reverses a shared-element transition if one was used to open
            // it.
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the register call in onResume, so events are received only
        // in the foreground and the bus drops its reference to the activity on pause.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowAdsFailed(ShowAdsFailedEvent event) {
    }

    /**
     * FragmentPagerAdapter keeps created page fragments in the FragmentManager and calls getItem
     * only when a page's fragment does not exist yet.
     */
    public static final class ImagePagerAdapter extends FragmentPagerAdapter {
        public List<ImageInfo> images;

        public ImagePagerAdapter(Context context, FragmentManager fm, int itemId) {
            super(fm);
            images = RepoImages.getImagesInfo4Item(context, itemId);
        }

        @Override
        public final int getCount() {
            // An empty image list gives a pager with zero pages.
            return images.size();
        }

        @Override
        public final Fragment getItem(int position) {
            final ImageInfo info = images.get(position);
            // The ImageInfo travels in the arguments bundle rather than a constructor, so a
            // fragment the framework recreates still has its data.
            Fragment fragment = new ImageFragment();
            final Bundle bundle = new Bundle();
            bundle.putParcelable("image_info", info);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Returning null leaves every page without a title.
            return null;
        }
    }

    public static class ImageFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.galleryscreen_fragment, container, false);
            final TouchImageView imgDisplay = rootView.findViewById(R.id.imgDisplay);
            final TextView textDescription = rootView.findViewById(R.id.gallery_description_text);
            final TextView textSource  = rootView.findViewById(R.id.gallery_source);

            final Bundle bundle = getArguments();
            // With no arguments, the view is returned with empty texts and no image.
            if (bundle != null) {
                final ImageInfo info = bundle.getParcelable("image_info");
                textDescription.setText(Html.fromHtml(info.description));
                textSource.setText(info.source);
                // The placeholder shows while loading; centerInside scales the image down to fit,
                // without cropping or enlarging it.
                GlideApp.with(this)
                        .load(info.url)
                        .placeholder(R.drawable.ic_image_not_found)
                        .centerInside()
                        .into(imgDisplay);
            }

            return rootView;
        }
    }
}
