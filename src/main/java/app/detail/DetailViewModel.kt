package app.detail

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Detail
import app.dictionary.search.AppConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * LiveData keeps the last value, so an observer created after a configuration change gets it
     * again.
     */
    val detail: MutableLiveData<Detail> = MutableLiveData<Detail>()
    private var loadStarted = false

    /**
     * Loads detail data from DB in the background and posts it to [detail]
     *
     * @param bundle
     */
    fun loadDetail(bundle: Bundle) {
        // The screen's activity and fragment share this view model: the entry is read once.
        if (loadStarted) return
        loadStarted = true
        // Detail reads the database, so it runs on IO, and postValue hands the result to the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = Detail(MyApplication.getAppContext(), bundle)
                detail.postValue(result)
            } catch (e: java.lang.Exception) {
                AppConstants.log(
                    "DetailViewModel",
                    "Failed to load data from db",
                    e
                )
            }
        }
    }

}
