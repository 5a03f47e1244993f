/*
 * Turns an incoming link URI into a screen to open, then finishes. Each DeepLinkRouter type from
 * values(2) is registered as a path under the authority deeplinks.example, and the matched code
 * picks the type. Ordinal 0 opens FirstPrepare, and ordinal 1 opens PremiumBayActivity with the
 * last path segment as saleid. A URI that matches nothing is routed as index 0, and the chosen
 * type is reported to DeepLinkRouter before navigation.
 */
package com.sylerel.medical.app.ui.deeplinks;

import android.app.Activity;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;



import helpers.DeepLinkRouter;

public class DeepLinkActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A link delivered to an already running instance is routed the same way; getIntent()
        // would still return the older intent here.
        handleDeepLink(intent);
    }

    public final void handleDeepLink(Intent intent) {
        // A launch without a URI counts as an unknown link.
        Uri data = intent.getData();
        if (data == null) data = Uri.EMPTY;
        // Create a UriMatcher that reports NO_MATCH for unknown links
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // register every deep link type with its url pattern
        for (int deepLink : DeepLinkRouter.values(2)) {
            // match returns the code given here, the type's ordinal, which the lines below use as
            // an index into values(2).
            uriMatcher.addURI(
                    "deeplinks.example",
                    DeepLinkRouter.getPath(deepLink),
                    DeepLinkRouter.ordinal(deepLink)
            );
        }

        // route to the UriMatcher
        int link = uriMatcher.match(data);
        // NO_MATCH is -1; in that case type becomes the raw value 1 instead of an entry from
        // values(2), and its ordinal decides whether saleid is read.
        int type = -1 == link ? 1 : DeepLinkRouter.values(2)[link];
        // unknown links open the first deep link type
        if (-1 == link) {
            link = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("link", link);

        if (DeepLinkRouter.ordinal(type) == 1) {
            // getLastPathSegment returns null for a URI with no path segments, such as Uri.EMPTY,
            // so saleid can be null.
            bundle.putString("saleid", data.getLastPathSegment());
        }

        // route to DeepLinks Tree
        int deepLinkCode = 0;
        // The index is read back and checked against the array bounds; an out-of-range value
        // leaves deepLinkCode at 0.
        int i = bundle.getInt("link", -1);
        if (i > -1 && i < DeepLinkRouter.values(2).length) {
            deepLinkCode = DeepLinkRouter.values(2)[i];
        }
        DeepLinkRouter.reportDeepLink(deepLinkCode);
        // Ordinals other than 0 and 1 start nothing, but the activity still finishes.
        switch (DeepLinkRouter.ordinal(deepLinkCode)) {
            case 0:
                startActivity(new Intent(this, FirstPrepare.class));
                break;
            case 1:
                startActivity(PremiumBayActivity.getInetent(this, "from_deep_link", bundle.getString("saleid")));
                break;
        }

        finish();
    }


}
