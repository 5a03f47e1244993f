package combiners

import app.billing.db.AugmentedSkuDetails
import app.billing.db.PremiumInfo
import com.android.billingclient.api.Purchase
import tuple.Quad

/** Puts the premium screen's four billing values (purchases, premium info, error, SKU details) into one Quad. */
class QuadCombiner : (List<Purchase>?, PremiumInfo?, String?, List<AugmentedSkuDetails?>?) ->
Quad<List<Purchase>?, PremiumInfo?, String?, List<AugmentedSkuDetails?>?> {
    override fun invoke(purchases: List<Purchase>?, premium: PremiumInfo?, error: String?, skus: List<AugmentedSkuDetails?>?) =
        Quad(purchases, premium, error, skus)
}
