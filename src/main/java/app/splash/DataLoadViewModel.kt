package app.splash

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads app data before the splash ends; `loaded` stays unset until every load task has finished.
 */
class DataLoadViewModel(application: Application) : AndroidViewModel(application) {
    val loaded = MutableLiveData<Boolean>()

    init {
        // The handler takes a task's exception, so a failed load ends here instead of crashing the app.
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Static data first, then links, remote data and settings in parallel
            withContext(Dispatchers.IO) { LoadStaticDataTask.run(this@DataLoadViewModel) }

            // If any task throws, the scope cancels the rest and `loaded` is never posted.
            awaitAll(
                async(Dispatchers.IO) { LoadLinksTask.run(application) },
                async(Dispatchers.IO) { LoadRemoteDataTask.run() },
                async(Dispatchers.IO) { LoadSettingsTask.run(application) }
            )

            // postValue, so the observer sees true on the main thread.
            loaded.postValue(true)
        }
    }
}
