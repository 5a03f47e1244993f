/*
 * Loads stored preferences for the given application through the shared preferences helper.
 */
package app.splash

import android.app.Application
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper

internal object LoadSettingsTask {
    fun run(application: Application) {
        PreferencesHelper.loadSettings(application)
    }
}
