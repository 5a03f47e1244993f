package provider;

import android.net.Uri;

/** URIs of the lists the main screen loads from {@link DictionaryProvider}. */
public final class Contract {
    public static final String AUTHORITY = "com.jalnevo.dictionaries.dictionary16.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** Rows: _id, Name, is_favorites, Ext, SmallId; full-text search rows add Definition and orderBy. */
    public static final class Word {
        public static final Uri CONTENT_TITLES_URI = BASE_CONTENT_URI.buildUpon().appendPath("titles").build();
        public static final Uri CONTENT_FAVORITES_URI = BASE_CONTENT_URI.buildUpon().appendPath("favorites").build();
        /** Query parameter "filter": the typed text. */
        public static final Uri CONTENT_SEARCH_URI = BASE_CONTENT_URI.buildUpon().appendPath("search").build();
    }

    public static final class History {
        public static final Uri CONTENT_HISTORY_URI = BASE_CONTENT_URI.buildUpon().appendPath("history").build();
    }
}
