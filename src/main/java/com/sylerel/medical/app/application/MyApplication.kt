/*
 * Application class that publishes itself through a static instance and hands out an
 * AdsConfigManager that is created lazily. attachBaseContext installs MultiDex and SplitCompat
 * after the base context is attached. onCreate sets AppConstants.state to 1, runs
 * AppConstants.setup and registers the BillingRepository singleton as a process lifecycle
 * observer. AppContextHolder.initialize must run before getContext or getAppContext is called,
 * because it fills the lateinit appContext with a locale-wrapped context and initializes the
 * database manager.
 */
package com.sylerel.medical.app.application

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.billingrepo.BillingRepository
import com.sylerel.medical.app.ui.common.LocaleHelper
import app.dictionary.search.AdsConfigManager
import app.dictionary.search.AppConstants
import app.core.BaseApplication
import database.DatabaseManager

class MyApplication : BaseApplication() {

    /**
     * Kotlin's default synchronized lazy runs RepositoryInitializer at most once for this
     * application object, on the first read of repository.
     */
    private val repositoryLazy = lazy(RepositoryInitializer)

    /**
     * The instance is set during construction, before attachBaseContext and onCreate, so any code
     * that runs in those callbacks can already read it.
     */
    init {
        instance = this
    }

    val repository: AdsConfigManager get() = repositoryLazy.value

    /** When the rate dialog may show: the remote config's start count and days. */
    fun getRateConfig() = RateConfig(repository.rateDialogFirstStartCount, repository.rateDialogDayDifference)

    class RateConfig(val minStartCount: Int, val minDays: Int)

    override fun attachBaseContext(base: Context) {
        AppConstants.state
        super.attachBaseContext(base)
        // MultiDex and SplitCompat are installed only after super.attachBaseContext, because both
        // need the base context to be attached.
        MultiDex.install(this)
        SplitCompat.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        AppConstants.state = 1
        AppConstants.setup()
        ProcessLifecycleOwner.get().lifecycle.addObserver(BillingRepository.getInstance())
    }

    object AppContextHolder {

        @JvmStatic
        fun getInstance(): MyApplication = instance

        @JvmStatic
        fun getAppContext(): Context = appContext

        @JvmStatic
        fun initialize() {
            // If this line is never reached, reading appContext throws
            // UninitializedPropertyAccessException. The context is taken from the application
            // instance, so this must run after the instance exists.
            appContext = LocaleHelper.onAttach(getInstance().applicationContext)

            DatabaseManager.getInstance(appContext).initialize()

            SplitCompat.install(appContext)
            MultiDex.install(appContext)
        }
    }


    companion object {

        @JvmStatic
        fun getContext() = AppContextHolder.getAppContext()
        /**
         * The JvmName annotations give Java callers the getters instanceOf() and localeContext()
         * in place of the default getter names.
         */
        @get:JvmName("instanceOf")
        lateinit var instance: MyApplication
        @get:JvmName("localeContext")
        lateinit var appContext: Context

        /**
         * This method and getAppContext below both return the same application instance.
         */
        @JvmStatic
        fun getInstance(): MyApplication = instance

        /** The application itself, the app's context with its repository. */
        @JvmStatic
        fun getAppContext(): MyApplication = instance

        /** Drops what the app holds open before the app restarts: the dictionary databases. */
        @JvmStatic
        fun release() {
            DatabaseManager.getInstance(instance).close()
        }
    }

    /**
     * Double-checked creation of the shared AdsConfigManager. The first read skips the lock once
     * an instance exists. The second read inside the lock stops two threads from each building
     * their own instance.
     */
    object RepositoryInitializer : () -> AdsConfigManager {
        override fun invoke(): AdsConfigManager {
            AdsConfigManager.DEFAULT_CROSSPROMO_SETTINGS
            var localInstance = AdsConfigManager.instance
            if (null == localInstance) {
                synchronized(AdsConfigManager::class.java) { localInstance = AdsConfigManager.instance
                    if (null == localInstance) {
                        AppConstants.state
                        localInstance = AdsConfigManager()
                        AdsConfigManager.instance = localInstance
                    }
                }
            }
            // Both branches leave localInstance non-null: it is either read back from
            // AdsConfigManager.instance or assigned a new manager.
            return localInstance!!
        }
    }
}
