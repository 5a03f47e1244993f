/*
 * Suspends while the shared application repository fetches the remote configuration.
 */
package app.splash

import com.sylerel.medical.app.application.MyApplication

internal object LoadRemoteDataTask {
    suspend fun run() {
        MyApplication.AppContextHolder.getInstance().repository.fetchRemoteConfig()
    }
}
