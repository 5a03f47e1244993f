/*
 * Loads persisted static data, then initializes the shared context holder; DataLoadViewModel runs
 * this before its parallel tasks.
 */
package app.splash

import android.app.Application
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData

internal object LoadStaticDataTask {
    fun run(viewModel: DataLoadViewModel) {
        StaticData.load(viewModel.getApplication<Application>())
        MyApplication.AppContextHolder.initialize()
    }
}
