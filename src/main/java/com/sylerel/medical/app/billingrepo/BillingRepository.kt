/*
 * Construction starts the billing connection. A successful setup then asks the store for the
 * details of knownSkus and afterwards for owned purchases, and both results land in Room tables.
 * The three table LiveData re-run their query whenever Room reports a change to their table, so
 * readers see each insert without polling. onStart, onPurchasesUpdated and setup all end in
 * queryPurchases, which rewrites the purchase table and acknowledges and grants purchased items.
 * The connecting flag keeps onStart from opening a second connection while one is being set up,
 * and isLoading is only ever posted false: on a failed setup, a disconnect or after the first
 * purchase query.
 */
package com.sylerel.medical.app.billingrepo

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.RoomSQLiteQuery
import app.billing.db.AugmentedSkuDao2
import app.billing.db.AugmentedSkuDetails
import app.billing.db.AugmentedSkuQuery
import app.billing.db.PremiumDao
import app.billing.db.PremiumInfo
import app.billing.db.PremiumInfoQuery
import app.billing.db.PurchaseDao2
import app.billing.db.PurchaseEntity
import app.billing.db.PurchaseQueryCallable
import app.billing.runnable.PurchaseTaskRunnable
import app.dictionary.search.AppExecutors
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import java.util.concurrent.Callable

/**
 * The app's link to Play Billing, one per process: it connects when made (in MyApplication.onCreate) and looks
 * again each time the app comes to the foreground. It keeps the store's SKU details and purchases in LocalBillingDb
 * and hands each purchased one to PurchaseTaskRunnable, which records the premium state. Database work runs on
 * AppExecutors' billing executor. d, e, f, g and h are the SKU details, premium info, purchases, error message and
 * loading flag under the names BillingViewModel reads.
 */
class BillingRepository private constructor(application: Application) : DefaultLifecycleObserver,
    BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * The application itself; getInstance compares it with the running application to decide
     * whether to reuse this repository.
     */
    @JvmField val context: Context = application
    @JvmField val database: LocalBillingDb = LocalBillingDb.getInstance(application)
    /**
     * Only these ids are asked of the store, so any other sku gets no details row from setup and
     * launchBillingFlow reports it as unknown.
     */
    @JvmField val knownSkus = arrayListOf("com.ads.disable", "sale1")
    @JvmField val errorMessage = MutableLiveData("")
    @JvmField val purchaseSuccess = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Re-queried by Room each time the named table changes while observed.
     */
    val inappSkuDetails: LiveData<List<AugmentedSkuDetails?>> = tableData("AugmentedSkuDetails", "SELECT * FROM AugmentedSkuDetails") {
        AugmentedSkuQuery(database.augmentedSkuDao() as AugmentedSkuDao2, it)
    }
    val premiumInfo: LiveData<PremiumInfo?> = tableData("premium_info", "SELECT * FROM premium_info") {
        PremiumInfoQuery(database.premiumDao() as PremiumDao, it)
    }
    val purchases: LiveData<ArrayList<PurchaseEntity>> = tableData("purchase_table", "SELECT * FROM purchase_table") {
        PurchaseQueryCallable(database.getPurchasesDao() as PurchaseDao2, it)
    }
    /**
     * d to h only alias the LiveData above; they add no state.
     */
    val d get() = inappSkuDetails
    val e get() = premiumInfo
    val f get() = purchases
    val g get() = errorMessage
    val h get() = isLoading

    private val executor = AppExecutors.getExecutor()
    /**
     * Play Billing requires enablePendingPurchases before build, and setListener routes purchase
     * results to onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()

    /**
     * The query takes no bind arguments (0); false means the callable is not wrapped in a
     * transaction.
     */
    private fun <T> tableData(table: String, sql: String, callable: (RoomSQLiteQuery) -> Callable<T>): LiveData<T> =
        database.invalidationTracker.createLiveData(arrayOf(table), false, callable(RoomSQLiteQuery.acquire(sql, 0)))

    /**
     * Starts true because init already starts a connection; setup-finished and disconnect clear
     * it.
     */
    private var connecting = true

    init {
        // Runs after the property initializers above, so billingClient and connecting already
        // exist here.
        billingClient.startConnection(this)
    }

    /** Back in the foreground: purchases made or completed meanwhile (pending ones), or a new connection. */
    override fun onStart(owner: LifecycleOwner) {
        // Connected: only refresh purchases, leaving isLoading alone.
        if (billingClient.isReady) {
            queryPurchases(false)
        } else if (!connecting) {
            connecting = true
            billingClient.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        connecting = false
        // On failure nothing is queried; the next onStart reconnects since connecting is now
        // false.
        if (billingResult.responseCode != BillingResponseCode.OK) {
            errorMessage.postValue(billingResult.debugMessage)
            isLoading.postValue(false)
            return
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(knownSkus).setType(SkuType.INAPP).build()
        billingClient.querySkuDetailsAsync(params) { result, skuDetails ->
            executor.execute {
                if (result.responseCode == BillingResponseCode.OK) {
                    // One transaction gives observers a single change for all rows; a null list
                    // inserts nothing.
                    database.runInTransaction { skuDetails?.forEach(database.augmentedSkuDao()::insertSkuDetails) }
                } else {
                    errorMessage.postValue(result.debugMessage)
                }
            }
            // Runs whether or not the details query succeeded; true makes it post isLoading false
            // when done.
            queryPurchases(true)
        }
    }

    override fun onBillingServiceDisconnected() {
        connecting = false
        isLoading.postValue(false)
    }

    /**
     * Re-reads everything from the store instead of trusting this list; non-OK results such as a
     * cancelled buy are ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK) queryPurchases(false)
    }

    /** Mirrors the store's purchases into the database; each purchased one goes through PurchaseTaskRunnable. */
    private fun queryPurchases(finishLoading: Boolean) = billingClient.queryPurchasesAsync(SkuType.INAPP) { result, owned ->
        executor.execute {
            // A failed query leaves the stored purchases as they were.
            if (result.responseCode == BillingResponseCode.OK) {
                val purchaseDao = database.getPurchasesDao() as PurchaseDao2
                // Delete-all and insert share a transaction, so the table mirrors the store and
                // observers never see it empty in between.
                database.runInTransaction {
                    val deleteAll = purchaseDao.deleteAllStatement.acquire()
                    try {
                        deleteAll.executeUpdateDelete()
                    } finally {
                        // Released in finally so the shared statement is returned even if the
                        // delete throws.
                        purchaseDao.deleteAllStatement.release(deleteAll)
                    }
                    purchaseDao.insertPurchases(ArrayList(owned))
                }
                // Pending purchases are stored but neither acknowledged nor granted until a later
                // query finds them purchased.
                for (purchase in owned) if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Play refunds purchases left unacknowledged for three days; a failed
                    // acknowledge is retried by the next query, which still sees isAcknowledged
                    // false.
                    if (!purchase.isAcknowledged) acknowledge(purchase)
                    // Runs inline on this executor thread, once per purchased item on every query.
                    PurchaseTaskRunnable(this, purchase, 2).run()
                }
            }
            if (finishLoading) isLoading.postValue(false)
        }
    }

    /**
     * Errors are only reported through errorMessage.
     */
    private fun acknowledge(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingResponseCode.OK) errorMessage.postValue(result.debugMessage)
        }
    }

    /** Opens the store's buy flow for sku (off the main thread: it reads the database); placeFrom tells analytics where. */
    fun launchBillingFlow(activity: Activity, sku: String, placeFrom: String) {
        // Tracked before the lookup, so unknown skus are counted too.
        TrackerUtils.TrackerEvent("Billing", sku, placeFrom)
        // Rebuilds SkuDetails from the JSON stored at setup, so buying works only after details
        // were saved.
        val json = database.augmentedSkuDao().findBySku(sku)?.originalJson
        if (json == null) {
            errorMessage.postValue("unknown SKU: $sku")
            return
        }
        val params = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails(json)).build()
        // OK means only that the flow opened; the outcome arrives in onPurchasesUpdated.
        val result = billingClient.launchBillingFlow(activity, params)
        if (result.responseCode != BillingResponseCode.OK) errorMessage.postValue(result.debugMessage)
    }

    companion object {
        private var instance: BillingRepository? = null

        /** The repository of the running application (a Robolectric test's new application gets a new one). */
        @JvmStatic
        fun getInstance(): BillingRepository = synchronized(this) {
            // A different application object, as in a new test, gets a fresh repository that
            // replaces the stored one.
            instance?.takeIf { it.context === MyApplication.getInstance() }
                ?: BillingRepository(MyApplication.getInstance()).also { instance = it }
        }

        /**
         * Alias of getInstance.
         */
        @JvmStatic
        fun b() = getInstance()
    }
}
