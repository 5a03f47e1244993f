/*
 * Toggles whether an entry is a favorite. It queries the Favorites URI for the id and reads the
 * first column as a count. It then deletes or inserts through the provider and mirrors that change
 * in TitleListAdapter.seenTitles.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.ui.listeners.TitleListAdapter;
import provider.DictionaryContract;

public class Favorite {
    /**
     * Returns true only when the entry was just added. A removal returns false, and so does a null
     * or empty cursor, which changes nothing.
     */
    public static boolean toggelFavarite(Context context,int id)
    {
        boolean ret = false;
        Cursor c = null;
        //Access the database
        ContentResolver mResolver = context.getContentResolver();
        Uri favoriteWithId =
                ContentUris.withAppendedId(DictionaryContract.Favorites.CONTENT_URI,id);

        c = mResolver.query(favoriteWithId,
                null,
                null,
                null,
                null
        );
        try {
            if ((c != null) && c.moveToFirst() ) {
                int count = c.getInt(0);
                //check if this item is already a favorite
                if (count > 0) {
                    mResolver.delete(favoriteWithId, null, null);
                    TitleListAdapter.seenTitles.remove(id);
                    ret =false;
                } else {
                    mResolver.insert(favoriteWithId, null);
                    TitleListAdapter.seenTitles.add(id);
                    ret=true;
                }
            }
        }finally {
            if (c != null) c.close();
        }
        return ret;
    }
}
