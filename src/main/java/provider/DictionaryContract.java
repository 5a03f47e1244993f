package provider;

import android.net.Uri;

/** URIs of single entries, their blocks and images, and the favourite and history changes. */
public final class DictionaryContract {
    /** /id or /name: _id, Name, Ext, SmallId, Ref, KwRef. */
    public static final class Definitions {
        public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("definitions").build();
        public static final Uri CONTENT_URI_BYNAME = CONTENT_URI.buildUpon().appendPath("name").build();
    }

    /** /id: Content, the gzip-compressed text that Ref and KwRef point into. */
    public static final class DefinitionBlocks {
        public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("blocks").build();
    }

    /** /id: query gives the count (0 or 1) in column 0; insert and delete add and remove the favourite. */
    public static final class Favorites {
        public static final Uri CONTENT_URI = Contract.Word.CONTENT_FAVORITES_URI;
    }

    /** /id: insert records that the entry was opened. */
    public static final class HistoryEntries {
        public static final Uri CONTENT_URI_BY_ID = Contract.History.CONTENT_HISTORY_URI;
    }

    /** /(AppConfig.imageIdOffset + entry id): urlSmall, urlFull, urlDescription. */
    public static final class Images {
        public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("images").build();
    }
}
