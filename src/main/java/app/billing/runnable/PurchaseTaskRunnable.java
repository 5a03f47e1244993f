/*
 * Runs one deferred billing step, chosen by an int kind, against an untyped target and argument.
 * Kinds 0 and 1 do nothing; every other kind treats the target as a BillingRepository and the
 * argument as a Purchase. If the purchase's first SKU is not in the repository's known list, it
 * reports failure and clears the ad-disable preference. Otherwise it stores premium status and
 * resets each known SKU in the database, sets the ad-disable preference, and posts success.
 */
package app.billing.runnable;


import com.android.billingclient.api.Purchase;
import com.sylerel.medical.app.billingrepo.BillingRepository;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;

import java.util.ArrayList;

import common.AppLog;

import app.billing.db.AugmentedSkuDao;
import app.billing.db.AugmentedSkuDao2;
import app.billing.db.PremiumDao;
import app.billing.db.PremiumInfo;

import events.EventDispatcher;
import events.PurchaseEvent;

public final class PurchaseTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Only the default branch reads target and argument, and it casts them without checks, so a
     * mismatched kind and target/argument pair fails with ClassCastException.
     */
    public final Object argument;

    public PurchaseTaskRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Object argument = this.argument;
        // kinds 0 and 1 do nothing, any other kind handles a completed purchase
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                BillingRepository billingRepository = (BillingRepository) this.target;
                Purchase purchase = (Purchase) argument;
                // A purchase whose list from c() is empty yields "", which then takes the
                // unknown-SKU path unless knownSkus contains "".
                String sku = !purchase.c().isEmpty() ? purchase.c().get(0) : "";
                if (!billingRepository.knownSkus.contains(sku)) {
                    String message = "unknow SKU:" + sku;
                    AppLog.log("BillingRepository", message);
                    PreferencesHelper.savePurchase(billingRepository.context, PreferencesHelper.Purchase.DISABLE_ADS, false);
                    billingRepository.errorMessage.postValue(message);
                    billingRepository.purchaseSuccess.postValue(Boolean.FALSE);
                    return;
                }
                PremiumInfo premiumInfo = new PremiumInfo(true);
                PremiumDao premiumDao = (PremiumDao) billingRepository.database.premiumDao();
                // Throws if called from inside a suspending transaction context, so this step must
                // run on a plain worker thread.
                premiumDao.__db.assertNotSuspendingTransaction();
                // The insert is committed only once setTransactionSuccessful has run; if insert
                // throws, endTransaction in the finally block rolls it back.
                premiumDao.__db.beginTransaction();
                try {
                    premiumDao.__insertionAdapterOfIgnoreType.insert(premiumInfo);
                    premiumDao.__db.setTransactionSuccessful();
                } finally {
                    premiumDao.__db.endTransaction();
                }
                // Read before savePurchase below, because that call sets the static flag to true,
                // after which isAdsDisabled would always return true and the event would never be
                // posted.
                boolean isAdsDisabled = PreferencesHelper.isAdsDisabled(billingRepository.context);
                PreferencesHelper.savePurchase(billingRepository.context, PreferencesHelper.Purchase.DISABLE_ADS, true);
                ArrayList<String> skus = billingRepository.knownSkus;
                int i = 0;
                while (i < skus.size()) {
                    String knownSku = skus.get(i);
                    // Each SKU gets its own transaction, so a failure partway through leaves the
                    // earlier upserts committed.
                    i++;
                    AugmentedSkuDao2 augmentedSkuDao2 = (AugmentedSkuDao2) billingRepository.database.augmentedSkuDao();
                    augmentedSkuDao2.__db.beginTransaction();
                    try {
                        AugmentedSkuDao.AugmentedSkuDaoTransactions.upsertSku(augmentedSkuDao2, knownSku, false);
                        augmentedSkuDao2.__db.setTransactionSuccessful();
                    } finally {
                        augmentedSkuDao2.__db.endTransaction();
                    }
                }
                billingRepository.purchaseSuccess.postValue(Boolean.TRUE);
                // The sticky PurchaseEvent is posted only when ads were enabled before this
                // purchase, so a repeated purchase does not post it again.
                if (isAdsDisabled) {
                    return;
                }
                EventDispatcher.getDefault().postSticky(new PurchaseEvent());
                return;
        }
    }
}
