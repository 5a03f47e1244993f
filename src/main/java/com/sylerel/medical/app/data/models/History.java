/*
 * Records an entry in the history by inserting at the history URI with the entry id appended. No
 * column values are passed, only the id in the URI.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import provider.DictionaryContract;

public class History {
    public static void add2history(Context mContext,int mItemid)
    {
        //Access the database,

        ContentResolver mResolver = mContext.getContentResolver();
        Uri HistoryWithId =
                ContentUris.withAppendedId(DictionaryContract.HistoryEntries.CONTENT_URI_BY_ID,mItemid);
        mResolver.insert(HistoryWithId, new ContentValues());
    }
}
