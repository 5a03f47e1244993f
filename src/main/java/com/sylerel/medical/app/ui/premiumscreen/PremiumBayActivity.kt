/*
 * Offers the premium purchase and shows its current state. onCreate reads the origin label and
 * sale id from the extras. It then merges four BillingViewModel streams (purchases, premium info,
 * error text, sku details) into one Quad through a MediatorLiveData and redraws the screen on
 * every emission. An error disables buying, an entitled user sees the date and order id, any
 * purchases present while not entitled disable the button, and otherwise prices are shown with a
 * button that launches the billing flow. Between onResume and onPause the activity is registered
 * with EventBus, and a sticky PurchaseEvent restarts the app through FirstPrepare.
 */
package com.sylerel.medical.app.ui.premiumscreen

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.Purchase
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.billingrepo.BillingRepository
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R

import combiners.QuadCombiner

import app.billing.db.AugmentedSkuDetails
import app.billing.db.PremiumInfo

import events.PurchaseEvent

import app.dictionary.search.AppExecutors

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

import app.livedata.combine.CombineAction
import app.livedata.combine.EmitState
import app.livedata.combine.FirstEmitObserver
import app.livedata.combine.SecondEmitObserver
import app.livedata.combine.ThirdEmitObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tuple.Quad

import app.billing.ui.BillingViewModel

class PremiumBayActivity : AppCompatActivity() {
    private lateinit var billingViewModel: BillingViewModel
    /**
     * Both are set in onCreate before any update runs, and the buy button's listener captures
     * them.
     */
    private lateinit var placeFrom: String
    private lateinit var saleid: String

    /**
     * Wraps the base context with LocaleHelper first; SplitCompat.installActivity then makes
     * resources from installed splits reachable from this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        StaticData.changeToTheme(this, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_bay)
        val extras = intent.extras
        placeFrom = getString(R.string.BuyEventStartFromPremiumActivity)
        saleid = "com.ads.disable"
        if (extras != null) {
            // The defaults set just above apply when there are no extras, and Bundle.getString
            // falls back to them when a key is absent.
            placeFrom = extras.getString(ARG_FROM_ID, getString(R.string.BuyEventStartFromPremiumActivity))
            saleid = extras.getString(ARG_SALE_ID, "com.ads.disable")
        }
        findViewById<View>(R.id.imgScan).visibility = View.GONE
        findViewById<View>(R.id.txtScan).visibility = View.GONE
        // Cancel reports premium_bay(0), while the buy button reports premium_bay(1).
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            finish()
            TrackerUtils.premium_bay(0)
        }
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // combine the four billing sources so the UI is refreshed whenever one of them changes
        val first = billingViewModel.purchasesLiveData
        val second = billingViewModel.premiumLiveData
        val third = billingViewModel.errorLiveData
        val four = billingViewModel.skuDetailsLiveData
        val combineFunction = QuadCombiner()
        val data = MediatorLiveData<Quad<List<Purchase>?, PremiumInfo?, String?, List<AugmentedSkuDetails?>?>>()
        val firstState = EmitState<List<Purchase>>()
        val secondState = EmitState<PremiumInfo>()
        val thirdState = EmitState<String>()
        val fourState = EmitState<List<AugmentedSkuDetails?>>()
        // The sku stream is both a source and an argument of CombineAction, and purchases and sku
        // details share FirstEmitObserver, told apart by 0 and 1.
        val combineAction = CombineAction(firstState, secondState, thirdState, fourState, combineFunction, four, data)
        data.addSource(first, FirstEmitObserver(firstState, combineAction, 0))
        data.addSource(second, SecondEmitObserver(secondState, combineAction))
        data.addSource(third, ThirdEmitObserver(thirdState, combineAction))
        data.addSource(four, FirstEmitObserver(fourState, combineAction, 1))
        // Bound to this activity's lifecycle, so updates arrive only while it is started and the
        // observer is removed on destroy.
        data.observe(this) { quad -> updateUI(quad) }
    }

    /**
     * Every Quad field is dereferenced with !!. The error text (third) is checked first, then
     * entitlement (second); purchases (first) and sku details (fourth) are only passed on when not
     * entitled.
     */
    private fun updateUI(quad: Quad<List<Purchase>?, PremiumInfo?, String?, List<AugmentedSkuDetails?>?>) {
        val bayButton = findViewById<Button>(R.id.bayButton)
        val textBenefits = findViewById<TextView>(R.id.textBenefits)
        val upgradeText = findViewById<TextView>(R.id.upgradeText)

        if (!quad.third!!.isEmpty()) {
            upgradeText.setText(R.string.do_more_with_premium_text)
            textBenefits.setText(R.string.do_more_with_premium_what)
            bayButton.setText(R.string.system_error)
            bayButton.isEnabled = false
            Toast.makeText(this, quad.third, Toast.LENGTH_LONG).show()
        } else {
            if (quad.second!!.entitled) {
                var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                var date: Date = Date()
                var orderId = "-"
                var dateString = "-"

                // The first purchase whose a() is not 2 supplies purchaseTime, formatted as
                // yyyy-MM-dd in the default time zone, and orderId from its c; with no match both
                // stay "-".
                for (purchase in quad.first!!) {
                    if (purchase.a() != 2) {
                        date = Date(purchase.c.optLong("purchaseTime"))
                        dateString = dateFormat.format(date)
                        orderId = purchase.c.optString("orderId")
                        break
                    }
                }

                upgradeText.setText(R.string.do_more_with_premium_text_purchased)
                textBenefits.text = getString(R.string.premium_is_bay, dateString, orderId)
                bayButton.setText(R.string.already_purchased)
                bayButton.isEnabled = false
            } else {
                upgradeText.setText(R.string.do_more_with_premium_text)
                textBenefits.setText(R.string.do_more_with_premium_what)
                updateUI(quad.first!!, quad.fourth!!)
            }
        }
    }

    /**
     * The branch with purchases returns before a click listener is attached, so in that case the
     * button stays disabled with no action.
     */
    private fun updateUI(purchases: List<Purchase>, skuDetails: List<AugmentedSkuDetails?>) {
        val bayButton = findViewById<Button>(R.id.bayButton)
        val textBenefits = findViewById<TextView>(R.id.textBenefits)

        val placeFromId = placeFrom
        val promo = saleid
        if (purchases.isNotEmpty()) {
            var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            var date: Date = Date()
            var orderId = "-"
            var dateString = "-"

            // This scan takes the first purchase whose a() equals 2, the opposite of the test in
            // the entitled branch.
            for (purchase in purchases) {
                if (purchase.a() == 2) {
                    date = Date(purchase.c.optLong("purchaseTime"))
                    dateString = dateFormat.format(date)
                    orderId = purchase.c.optString("orderId")
                    break
                }
            }

            textBenefits.text = getString(R.string.premuim_is_panding, dateString, orderId)
            bayButton.setText(R.string.panding_purchased)
            bayButton.isEnabled = false
            return
        } else if (saleid == "sale1") {

            val pricePrimary = getPrice("com.ads.disable", skuDetails)
            val priceAdditional = getPrice("sale1", skuDetails)


            // Html.fromHtml(String) is deprecated from API 24, hence the suppression.
            @Suppress("DEPRECATION") val whyBuy = Html.fromHtml(getString(R.string.do_more_with_premium_text_sale, pricePrimary, priceAdditional))

            textBenefits.text = whyBuy
            bayButton.text = getString(R.string.bay_premium_button) + priceAdditional

        } else {

            val pricePrimary = getPrice("com.ads.disable", skuDetails)

            textBenefits.setText(R.string.do_more_with_premium_what)
            bayButton.text = getString(R.string.bay_premium_button) + pricePrimary

        }

        // The billing flow runs on the AppExecutors executor with this activity and the captured
        // sale id and origin label.
        bayButton.setOnClickListener {
            val billingRepository = BillingRepository.getInstance()
            AppExecutors.getExecutor().execute { billingRepository.launchBillingFlow(this, promo, placeFromId) }
            TrackerUtils.premium_bay(1)
        }
    }

    /**
     * Linear scan that returns " - " plus the price of the first entry whose sku matches, for
     * example " - 1.99", or "" when none matches, leaving only the button label. A null entry
     * throws through !!.
     */
    private fun getPrice(s: String, skuDetails: List<AugmentedSkuDetails?>): String {
        val size = skuDetails.size
        for (i in 0..<size) {
            val skuDet = skuDetails[i]
            if (skuDet!!.sku == s) return " - " + skuDet.price
        }

        return ""
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Being sticky, it is delivered on register even if it was posted earlier, on the main thread.
     * removeAllStickyEvents clears every sticky event of any type, so the restart does not repeat
     * on the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartRestartAfterPurchase(e: PurchaseEvent) {
        EventBus.getDefault().removeAllStickyEvents()
        restart()
    }

    /**
     * Registration only spans the resumed state; events posted while paused reach the activity
     * through the sticky delivery on resume.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Below Q, the indexed assignment calls AlarmManager.set to launch FirstPrepare at RTC now
     * plus 500 ms, then finishes. From Q on, FirstPrepare starts at once with NEW_TASK and
     * CLEAR_TASK, which clears the existing task stack.
     */
    fun restart() {
        val intent = Intent(this, FirstPrepare::class.java)
        MyApplication.AppContextHolder.initialize()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val mPendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0)
            val mgr = (getSystemService(ALARM_SERVICE) as AlarmManager?)!!
            mgr[AlarmManager.RTC, System.currentTimeMillis() + 500] = mPendingIntent
            finish()
        } else {
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            super.startActivity(intent)
            finish()
        }
    }

    companion object {
        private const val TAG = "PremiumBayActivity"
        private const val ARG_FROM_ID = "from_id"
        private const val ARG_SALE_ID = "saleid"

        @JvmStatic
        fun getInetent(context: Context, from: String, managed: String): Intent {
            val i = Intent(context, PremiumBayActivity::class.java)
            i.putExtra(ARG_FROM_ID, from)
            i.putExtra(ARG_SALE_ID, managed)
            return i
        }

        @JvmStatic
        fun getInetent(context: Context, from: String): Intent {
            return getInetent(context, from, "com.ads.disable")
        }

        /** Shows the four billing values on the screen (the combined LiveData's observer does the same). */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun dispatchUiState(activity: PremiumBayActivity, quad: Quad<*, *, *, *>) =
            activity.updateUI(quad as Quad<List<Purchase>?, PremiumInfo?, String?, List<AugmentedSkuDetails?>?>)

        /**
         * Synchronized on the companion object; turns the string resource into the origin label
         * extra.
         */
        @JvmStatic
        @Synchronized
        fun startPremiumBayActivity(@StringRes from_id: Int, activity: Context) {
            activity.startActivity(getInetent(activity, activity.resources.getString(from_id)))
        }

    }
}
