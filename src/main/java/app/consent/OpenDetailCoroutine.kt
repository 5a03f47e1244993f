/*
 * Starts the detail screen with the slot as "item_id", then closes the wait dialog.
 */
package app.consent

import android.content.Intent
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity

fun openDetail(activity: BaseItemListActivity, slot: Int) {
    // The thread name is only read for tracing
    Thread.currentThread().name
    
    val detailIntent = Intent(activity, DetailActivity::class.java)
    detailIntent.putExtra("item_id", slot)
    activity.startActivity(detailIntent)
    // Allowing state loss keeps the dismiss from failing once the list screen's state is saved.
    activity.waitDialog.dismissAllowingStateLoss()
}
