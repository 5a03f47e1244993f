/*
 * Collects the image records for one entry from the content provider, building one ImageInfo per
 * cursor row and keeping the cursor's order.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import provider.DictionaryContract;

public class RepoImages {
    public static List<ImageInfo> getImagesInfo4Item(Context context,int itemID)
    {
        List<ImageInfo> imagesInfoList = new ArrayList<>();
        // The provider id is the entry id plus AppConfig.imageIdOffset, so callers pass the plain
        // entry id.
        Uri imagesUri = ContentUris.withAppendedId(
                DictionaryContract.Images.CONTENT_URI,
                AppConfig.imageIdOffset+itemID
        );
        Cursor cursorImages = context.getContentResolver().query(
                imagesUri,
                null,
                null,
                null,
                null);
        try {
            // An empty cursor yields an empty list. The finally block closes the cursor whether or
            // not reading a row throws.
            if (cursorImages.moveToFirst()) {
                do {

                    ImageInfo item = new ImageInfo();
                    item.url = cursorImages.getString(cursorImages.getColumnIndex("urlSmall"));
                    item.source = cursorImages.getString(cursorImages.getColumnIndex("urlFull"));
                    item.description = cursorImages.getString(cursorImages.getColumnIndex("urlDescription"));

                    // Only the small-image url gets the server rewrite; source and description are
                    // kept as stored.
                    if(!StaticData.module_assest) {
                        item.url = item.url.replaceAll("file:///android_asset/m",StaticData.imagesServer());
                    }
                    imagesInfoList.add(item);
                } while (cursorImages.moveToNext());
            }
        }finally {
                cursorImages.close();
        }
        return imagesInfoList;
    }
}
