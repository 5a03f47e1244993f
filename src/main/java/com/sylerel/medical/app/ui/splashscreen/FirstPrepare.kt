/*
 * Splash activity that gets the billing and data-load view models from a provider tied to itself.
 * It then observes the combination of their isLoading and loaded values with a ChangeObserver
 * bound to this activity.
 */
package com.sylerel.medical.app.ui.splashscreen

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import app.billing.ui.BillingViewModel
import app.detail.ChangeObserver
import app.splash.DataLoadViewModel
import app.splash.SplashActivity

import app.livedata.zip.combine

class FirstPrepare : SplashActivity() {
    lateinit var billingViewModel: BillingViewModel
    lateinit var firstPrepareViewModel: DataLoadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this activity, so both view models survive configuration
        // changes and are shared with any other code using the same owner.
        val viewModelProvider = ViewModelProvider(this)
        billingViewModel = viewModelProvider.get(BillingViewModel::class.java)
        firstPrepareViewModel = viewModelProvider.get(DataLoadViewModel::class.java)
        combine(
            billingViewModel.isLoading,
            firstPrepareViewModel.loaded
        )
            .observe(this, ChangeObserver(this, 2))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
