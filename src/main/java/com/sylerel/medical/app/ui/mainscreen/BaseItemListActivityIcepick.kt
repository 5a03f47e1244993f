/*
 * Saves and restores the two @State fields of BaseItemListActivity, the search filter text and the
 * selected section, in the instance-state Bundle under their field names; the activity runs
 * restore from onCreate and save from onSaveInstanceState through Icepick.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.os.Bundle
import icepick.Bundler
import icepick.Injector

// Icepick finds this class by the name "BaseItemListActivity$$Icepick"
open class `BaseItemListActivity$$Icepick`<T : BaseItemListActivity>: Injector.Object<T>() {


    companion object {
        private val BUNDLERS: MutableMap<String, Bundler<*>> = java.util.HashMap()
        private val H = Injector.Helper(
            "com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity\$\$Icepick.",
            BUNDLERS
        )
    }


    override fun restore(target: T, state: Bundle?) {
        // A null Bundle, as on a first start, leaves both fields at their initial values, null and
        // 0.
        if (state == null) {
            return
        }

        target.m_searchFilterText = H.getString(state, "m_searchFilterText")
        target.m_currentMenuItemd = H.getLong(state, "m_currentMenuItemd")
        super.restore(target, state)
    }

    override fun save(target: T, state: Bundle?) {
        super.save(target, state)
        H.putString(state, "m_searchFilterText", target.m_searchFilterText)
        H.putLong(state, "m_currentMenuItemd", target.m_currentMenuItemd)
    }

}
