package com.jalnevo.dictionaries.dictionary16;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does (README: mvn -q test -Dtest=StartApp [-Dstart.args=...]), lets it
 * run to its first screen, prints what the screen shows and saves a picture of it in
 * target/screen.png. With start.args = a URL it opens that link (a deep link); with any other text it
 * searches the dictionary for it from the main list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        String args = System.getProperty("start.args", "").trim();
        AppDriver driver = new AppDriver();
        if (args.startsWith("http")) {
            driver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(args)));
        } else {
            driver.launch();
        }
        driver.run(15000);
        if (!args.isEmpty() && !args.startsWith("http")) {
            driver.start(new Intent(Intent.ACTION_SEARCH).setPackage(driver.app.getPackageName())
                    .putExtra(SearchManager.QUERY, args));
            driver.run(3000);
        }
        Activity top = driver.top();
        System.out.println("Screen: " + (top == null ? "none" : top.getClass().getName()));
        for (String text : driver.texts()) System.out.println("  " + text.replace('\n', ' '));
        if (top != null) {
            View root = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        }
    }
}
