/*
 * Loads one dictionary entry from the content provider and renders it as HTML. Each constructor
 * queries a Definitions URI, by numeric id, by name, or through a Bundle naming one of these, and
 * hands the cursor to init, which fills the public fields from the first row. In full mode, init
 * also gets the definition and keywords texts through getFromBlock. Each text is a slice of a
 * gzip-compressed block. getHTML and getHTML4PDF then put the definition into a string-resource
 * template along with a stylesheet link and a background color.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import app.dialogs.AppUtilities;

import com.jalnevo.dictionaries.dictionary16.R;

import java.io.IOException;

import provider.DictionaryContract;
import app.dictionary.search.AppConstants;
import app.dictionary.search.SearchHelpersKt;

public class Detail {
    public int id=0;
    public String name="";
    public String definition="";
    public String keywords="";
    /**
     * Stays empty on success. It gets the message and stack trace when the id-based or
     * Bundle-based constructor catches an exception.
     */
    public String error="";
    public String mainImage = "";
    private static final String TAG = "Detail";
    /**
     * Holds the last decompressed definition block, so that consecutive slices from the same block
     * need only one provider query. Empty data means nothing is cached.
     */
    public static class CacheBlock{
        public long blockid;
        public String data;
        public CacheBlock(){
            this.blockid = 0;
            this.data = "";
        }
        public CacheBlock(long blockid, String data){
            this.blockid = blockid;
            this.data = data;
        }
    }
    // revRef packs the block id (bits 48+), the start offset (bits 24-47) and the end offset (bits 0-23)
    private Pair<String,CacheBlock> getFromBlock(Context context,long revRef, CacheBlock  cacheBlock){
        // Example: revRef = (3L<<48) | (100L<<24) | 250 gives start 100, end 250 and block 3, so
        // the result is characters 100 to 249 of block 3's text.
        int start = (int)((revRef & 0xffffff000000L)>>24);
        int end = (int)(revRef & 0x000000ffffffL);
        long cacheBlockId = revRef >>48;
        // Reuses the cached text only when it is non-empty and belongs to the same block, which
        // skips both the query and the decompression.
        if (cacheBlock.data.length() != 0 && cacheBlock.blockid == cacheBlockId) {
            return new Pair<>(cacheBlock.data.substring(start, end), cacheBlock);
        }

        Cursor localCursor =null;
        Uri DefUri =
                ContentUris.withAppendedId(DictionaryContract.DefinitionBlocks.CONTENT_URI,cacheBlockId);
        String msg="";

        try {
            localCursor = context.getContentResolver().query(
                    DefUri,
                    null,
                    null,
                    null,
                    null
            );

            // Only the first row is read. Its Content blob is gzip data that decompresses to the
            // whole block text.
            if ((localCursor != null) && localCursor.moveToFirst()) {
                byte[] dccompressed = localCursor.getBlob(localCursor.getColumnIndex("Content"));
                msg = SearchHelpersKt.decompressGzip(dccompressed);
                // Returns the freshly decompressed block as the new cache, so the caller can pass
                // it to the next lookup.
                return new Pair<>(msg.substring(start, end), new CacheBlock(cacheBlockId, msg));
            }
        } catch (IOException e) {
            AppConstants.logError(TAG, "getFromBlock",e );
        }finally
        {
            if(localCursor!=null) {
                localCursor.close();
            }
        }
        // Reached when the cursor is null or empty, or when decompression threw. The slice is
        // empty, and the returned block has empty text, so a later lookup will not treat it as
        // cached.
        return new Pair<>("", new CacheBlock(cacheBlockId, msg));

    }

    /**
     * Reads only the first cursor row. A null or empty cursor leaves every field at its default.
     */
    private void init(Context context,Cursor localCursor,boolean isFullMode) throws IOException {
        //access the items in the Cursor

        if ((localCursor != null) && localCursor.moveToFirst()) {
            id = localCursor.getInt(localCursor.getColumnIndex("_id"));
            name = localCursor.getString(localCursor.getColumnIndex("Name"));
            String externalbase = localCursor.getString(localCursor.getColumnIndex("Ext"));
            int smallid = localCursor.getInt(localCursor.getColumnIndex("SmallId"));

            // A thumbnail path is built only when the row has an extension and a SmallId above
            // zero; otherwise mainImage is set to empty.
            if (externalbase == null || (smallid <= 0)) {
                mainImage = "";
            }else
            {
                // The base is the packaged asset folder or the images server, depending on
                // StaticData.module_assest.
                if (StaticData.module_assest) {
                    mainImage = "file:///android_asset/m";
                }
                else {
                    mainImage = StaticData.imagesServer() ;
                }
                // Example: lang "en", SmallId 42 and Ext "jpg" give
                // <base>/en/thumbnails/42_small.jpg.
                mainImage += String.format("/%s/thumbnails/%s_small.%s",StaticData.lang,smallid,externalbase);
            }

            if(isFullMode) {
                long revRef = localCursor.getLong(localCursor.getColumnIndex("Ref"));
                long kwRef = localCursor.getLong(localCursor.getColumnIndex("KwRef"));
                // The definition lookup starts with an empty cache, so it always queries. Its
                // block is then passed to the keywords lookup, which skips the query when KwRef
                // points into the same block.
                Pair<String, CacheBlock> def = getFromBlock(context,revRef,new CacheBlock());
                definition = def.first;
                Pair<String, CacheBlock> kw = getFromBlock(context,kwRef,def.second);
                keywords = kw.first;
            }
        }

    }
    /**
     * Looks up the entry by numeric id. Try-with-resources closes the cursor even when init
     * throws, and a caught IOException is logged and recorded in error.
     */
    public Detail(Context context,int defId,boolean isFullMode)
    {
        Uri DefWithId = ContentUris.withAppendedId(DictionaryContract.Definitions.CONTENT_URI,defId);
        //Query the Dictionary provider
        try (Cursor localCursor = context.getContentResolver().query(
                DefWithId,
                null,
                null,
                null,
                null
        )) {
            init(context,localCursor,isFullMode);
        } catch (IOException e) {
            AppConstants.logError("Database","DetailFragment.onCreate",e);
            error = AppUtilities.getErrorMessage(e) +  " [" + AppUtilities.getStackTraceString(e) + "]";
        }
    }
    /**
     * Looks up the entry by name, appended as a path segment of the by-name URI. Unlike the id
     * constructor, a caught IOException is written into definition, so it appears in the rendered
     * HTML.
     */
    public Detail(Context context,String name4Link,boolean isFullMode)
    {


        Uri uri = DictionaryContract.Definitions.CONTENT_URI_BYNAME;
        uri = uri.buildUpon().appendPath(name4Link).build();
        try (Cursor localCursor = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null
        )) {
            init(context,localCursor,isFullMode);
        } catch (IOException e) {
            AppConstants.logError("Database","DetailFragment.onCreate",e );
            definition = AppUtilities.getErrorMessage(e) + " [" + AppUtilities.getStackTraceString(e) + "]";
        }
    }

    public Detail(Context mContext,Bundle bundle) {
        // item_id takes precedence over url, and a Bundle with neither key leaves every field at
        // its default. Both paths load in full mode, copy the loaded fields onto this object, and
        // catch any exception into error.
        if(bundle.containsKey("item_id")) {
            try {
                int mintItemID = bundle.getInt("item_id");
                Detail detail = new Detail(mContext, mintItemID, true);
                this.id = detail.id;
                this.name = detail.name;
                this.definition = detail.definition;
                this.keywords = detail.keywords;
                this.mainImage = detail.mainImage;
            } catch (Exception e) {
                AppConstants.logError("Database", "DetailFragment.onCreate", e);
                error = AppUtilities.getErrorMessage(e) +  " [" + AppUtilities.getStackTraceString(e) + "]";
            }
        }else if (bundle.containsKey("url")) {
            try {
                String mStrUrl = bundle.getString("url");
                Detail detail = new Detail(mContext, mStrUrl, true);
                this.id = detail.id;
                this.name = detail.name;
                this.definition = detail.definition;
                this.keywords = detail.keywords;
                this.mainImage = detail.mainImage;
            } catch (Exception e) {
                AppConstants.logError("Database", "DetailFragment.onCreate", e);
                error = AppUtilities.getErrorMessage(e) + " [" + AppUtilities.getStackTraceString(e) + "]";
            }
        }
    }
    /**
     * Uses the light stylesheet for theme 0 and the black one for any other theme. It then fills
     * the definition_html_view template with the stylesheet, the definition and the background
     * color, in that order.
     */
    public String getHTML(Context context)
    {
        Resources resources = context.getResources();
        String css = "<link rel=\"stylesheet\" href=\"style/style_black.css\">";
        if(StaticData.theme == 0){
            css = "<link rel=\"stylesheet\" href=\"style/style_light.css\">";
        }
        // Rewrites image links in the stored definition itself, so the rewritten text stays in
        // this object for later calls.
        if(!StaticData.module_assest){
            definition = definition.replaceAll("file:///android_asset/m",StaticData.imagesServer());
        }

        // The mask drops alpha, and %06x zero-pads: 0xFF202020 gives "202020", 0xFF0000FF gives
        // "0000ff".
        String definition_bkg_color =String.format("%06x",
                ContextCompat.getColor(context, StaticData.theme == 0 ?
                        R.color.background_color_light :
                        R.color.background_color_dark)
                        & 0xFFFFFF);

        String htmlData = String.format(resources.getString(R.string.definition_html_view),
                css,
                definition,
                definition_bkg_color);
        return htmlData;
    }
    /**
     * Builds a print version that always uses the light stylesheet and light background, whatever
     * the theme. After the first three values, it passes three more to the definition_html_to_pdf
     * template: two fixed link strings and the localized exported_to_pdf text.
     */
    public String getHTML4PDF(Context context)
    {
        Resources resources = context.getResources();
        String css = "<link rel=\"stylesheet\" href=\"style/style_light.css\">";

        if(!StaticData.module_assest){
            definition = definition.replaceAll("file:///android_asset/m",StaticData.imagesServer());
        }

        // Same alpha-dropping hex conversion as in getHTML, but always from the light color.
        String definition_bkg_color =String.format("%06x",
                ContextCompat.getColor(context,R.color.background_color_light)
                        & 0xFFFFFF);

        String htmlData = String.format(resources.getString(R.string.definition_html_to_pdf),
                css,
                definition,
                definition_bkg_color,

                "https://play.google.com/store/apps/details?id=com.example.dictionaries.dictionary16&referrer=utm_source%3Dourapps%26utm_term%3Dpdf",
                resources.getString(R.string.app_name) + "<br> (https://play.google.com/store/apps/details?id=com.example.dictionaries.dictionary16)",
                resources.getString(R.string.exported_to_pdf)

        );
        return htmlData;
    }
}
