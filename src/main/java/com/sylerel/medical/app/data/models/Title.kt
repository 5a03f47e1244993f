/*
 * Holds a title entry and, when constructed, derives its thumbnail URL from an extension and a
 * small id, pointing either into bundled assets or to the image server.
 */
package com.sylerel.medical.app.data.models

class Title(var id: Int, var name: String, var definition: String? = null, var isFavorite: Int, ext: String?, smallid: Int?) {
    var previewUrl: String? = null
    var parent = 0
    var pages = 0

    /** An entry of a hierarchy: its parent entry, a description and the number of pages. */
    constructor(id: Int, name: String, parent: Int, dsc: String?, pages: Int) : this(id, name, dsc, 0, null, null) {
        this.parent = parent
        this.pages = pages
    }

    init {
        // previewUrl stays null unless both values are given; the secondary constructor passes
        // null for both. With smallid 12 and ext "jpg", the result is base + "/" + lang +
        // "/thumbnails/12_small.jpg".
        if (ext != null && smallid!=null) {
                val baseUrl: String = if (StaticData.module_assest)
                {
                    "file:///android_asset/m"
                } else {
                    StaticData.imagesServer()
                }
                val basePath = baseUrl + "/" + StaticData.lang + "/thumbnails/"
                val fileName = "${smallid}_small.${ext}"
                previewUrl = basePath + fileName
        }
    }
}
