/*
 * Exposes billing state from the shared BillingRepository instance as LiveData for the UI. Some
 * streams pass through small mapper objects that replace null values: missing premium info falls
 * back to a value built from StaticData.needAdsShow, purchase entities are unwrapped to Purchase
 * objects, and a null error message becomes an empty string.
 */
package app.billing.ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.billing.db.PremiumInfo
import app.billing.db.PurchaseEntity
import com.android.billingclient.api.Purchase
import com.sylerel.medical.app.billingrepo.BillingRepository
import com.sylerel.medical.app.data.models.StaticData

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    init {
        // Main-thread check; the result is not used
        (Looper.myLooper() == Looper.getMainLooper()).toString()
    }

    private val billingRepository = BillingRepository.b()

    val premiumInfo = billingRepository.e.map(PremiumInfoMapper)
    val inappSkuDetails = billingRepository.d
    val purchases = billingRepository.f.map(PurchaseListMapper)
    var errorMessage: LiveData<String> = billingRepository.g.map(ErrorMessageMapper)
    var isLoading: MutableLiveData<Boolean> = billingRepository.h
    /**
     * These getters return the same objects as the properties above, read at call time, so
     * observers of either name share one stream.
     */
    val purchasesLiveData get() = purchases
    val premiumLiveData get() = premiumInfo
    val errorLiveData get() = errorMessage
    val skuDetailsLiveData get() = inappSkuDetails

    private object PremiumInfoMapper : (PremiumInfo?) -> PremiumInfo {
        override fun invoke(p1: PremiumInfo?): PremiumInfo {
            // With no stored info, premium is granted exactly when ads are not needed; for
            // example, needAdsShow false gives PremiumInfo(true).
            return p1 ?: PremiumInfo(!StaticData.needAdsShow)
        }
    }

    private object PurchaseListMapper : (List<PurchaseEntity>?) -> List<Purchase> {
        override fun invoke(purchaseEntities: List<PurchaseEntity>?): List<Purchase> {
            // A null list throws NullPointerException here rather than mapping to an empty list.
            return purchaseEntities!!.map { it.purchase }
        }
    }

    private object ErrorMessageMapper : (String?) -> String {
        override fun invoke(message: String?): String = message ?: ""
    }

}
