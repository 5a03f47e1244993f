/*
 * Without offline images, the default, the pictures come from the local static file server, and
 * the links list is fetched from it when the app starts. StaticFileServer.served records request
 * paths. shows() only passes when the view holds a bitmap and the server was asked for the
 * matching path under /buckets271/en/. That ties each picture to a network fetch, not to a
 * packaged asset.
 */
package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dictionary.search.LinkProvider;
import servers.StaticFileServer;

/** Without offline images (the default) the pictures come from the image server, and the links server's list arrives at the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServersTest {
    /**
     * A new driver per test instance resets the view-model factory and makes sure the static file
     * server is running.
     */
    private final AppDriver driver = new AppDriver();

    private boolean shows(ImageView view, String path) {
        // Both conditions must hold: a bitmap alone could come from another source, and a served
        // path alone does not prove the view shows it.
        return view.getDrawable() instanceof BitmapDrawable && StaticFileServer.served.contains("/buckets271/en/" + path);
    }

    @Test
    public void rowThumbnailHeaderImageAndGalleryPictureComeFromTheImageServer() {
        driver.mainList();
        // The row is waited for because the list fills after the activity appears.
        assertTrue(driver.runUntil(() -> driver.row("Anemia") != null, 5000));
        ImageView thumbnail = driver.row("Anemia").findViewById(R.id.imgPreview);
        assertTrue(driver.runUntil(() -> shows(thumbnail, "thumbnails/1_small.png"), 5000));

        driver.row("Anemia").findViewById(R.id.textTitle).performClick();
        DetailActivity entry = driver.runUntilTop(DetailActivity.class, 5000);
        assertNotNull(entry);
        ImageView header = entry.findViewById(R.id.imageCollapsingTollbar);
        assertTrue(driver.runUntil(() -> header.isShown() && header.getDrawable() instanceof BitmapDrawable, 5000));
        // Lets 3.1 s of app time pass before the header tap, as in the other gallery tests.
        driver.run(3100);
        header.performClick();
        GalleryActivity gallery = driver.runUntilTop(GalleryActivity.class, 5000);
        assertNotNull(gallery);
        ImageView picture = ((ViewPager) gallery.findViewById(R.id.container)).findViewById(R.id.imgDisplay);
        assertTrue(driver.runUntil(() -> shows(picture, "images/blood_cells.png"), 5000));
        // The gallery picture is 480 px wide under the xhdpi qualifier, the same width as with
        // offline images.
        assertEquals(480, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void linksServersListReplacesTheAssetsAtTheStart() {
        driver.mainList();
        // The link with id 5 only counts once the app has loaded the server's list. The
        // served-path check then confirms that list came from the links server.
        assertTrue(driver.runUntil(() -> LinkProvider.INSTANCE.getLinks().stream().anyMatch(link -> link.id == 5), 5000));
        assertTrue(StaticFileServer.served.contains("/commonlinks/links_v2.json"));
    }
}
