package com.sylerel.medical.app.data.models

import androidx.annotation.Keep

/** A remote-config string with its value per language. */
@Keep
class RemoteString(val name: String, val localizeStrings: List<LocalizedString>?) {
    @Keep
    class LocalizedString(val lang: String, val value: String)
}
