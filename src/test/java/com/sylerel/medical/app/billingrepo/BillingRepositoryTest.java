package com.sylerel.medical.app.billingrepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing.db.AugmentedSkuDetails;
import app.billing.db.PremiumInfo;
import app.billing.db.PurchaseEntity;
import events.PurchaseEvent;

@RunWith(RobolectricTestRunner.class)
public class BillingRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BillingRepository repository;
    private final Object[] seen = new Object[4];

    @Before
    public void loadBilling() {
        PreferencesHelper.loadSettings(app);
        EventBus.getDefault().removeAllStickyEvents();
        repository = BillingRepository.getInstance();
        observe(0, repository.getInappSkuDetails());
        observe(1, repository.getPremiumInfo());
        observe(2, repository.getPurchases());
        observe(3, repository.errorMessage);
        assertTrue(runUntil(() -> Boolean.FALSE.equals(repository.isLoading().getValue()) && seen[0] != null && skus().size() == 2 && seen[2] != null));
    }

    @Test
    public void completedPurchaseIsStoredAndDisablesAds() {
        assertEquals("$2.99", find(skus(), "com.ads.disable").price);
        assertEquals(null, seen[1]);
        assertTrue(purchases().isEmpty());
        assertFalse(PreferencesHelper.isAdsDisabled(app));

        BillingClient.completeTestPurchase("com.ads.disable", false);
        assertTrue(runUntil(() -> seen[1] != null && purchases().size() == 1 && repository.purchaseSuccess.getValue() != null));
        assertTrue(((PremiumInfo) seen[1]).entitled);
        Purchase stored = purchases().get(0).getPurchase();
        assertEquals(Purchase.PurchaseState.PURCHASED, stored.a());
        assertTrue(stored.c.optString("orderId").startsWith("GPA."));
        assertTrue(PreferencesHelper.isAdsDisabled(app));
        assertEquals(Boolean.TRUE, repository.purchaseSuccess.getValue());
        assertNotNull(EventBus.getDefault().getStickyEvent(PurchaseEvent.class));
    }

    @Test
    public void pendingPurchaseIsStoredButGrantsNothing() {
        BillingClient.completeTestPurchase("sale1", true);
        assertTrue(runUntil(() -> purchases().size() == 1));
        assertEquals(Purchase.PurchaseState.PENDING, purchases().get(0).getPurchase().a());
        assertEquals(null, seen[1]);
        assertFalse(PreferencesHelper.isAdsDisabled(app));
    }

    @Test
    public void unknownSkuReportsTheError() {
        BillingClient.completeTestPurchase("gold", false);
        assertTrue(runUntil(() -> seen[3] != null && repository.purchaseSuccess.getValue() != null));
        assertEquals("unknow SKU:gold", seen[3]);
        assertEquals(Boolean.FALSE, repository.purchaseSuccess.getValue());
        assertEquals(null, seen[1]);
        assertFalse(PreferencesHelper.isAdsDisabled(app));
    }

    private void observe(int slot, LiveData<?> data) {
        data.observeForever(value -> seen[slot] = value);
    }

    @SuppressWarnings("unchecked")
    private List<AugmentedSkuDetails> skus() {
        return (List<AugmentedSkuDetails>) seen[0];
    }

    @SuppressWarnings("unchecked")
    private List<PurchaseEntity> purchases() {
        return (List<PurchaseEntity>) seen[2];
    }

    private static AugmentedSkuDetails find(List<AugmentedSkuDetails> skus, String sku) {
        for (AugmentedSkuDetails details : skus) if (details.sku.equals(sku)) return details;
        throw new AssertionError(sku);
    }

    /** Runs the main looper while the billing executor and Room work, for up to 5 s. */
    private static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
