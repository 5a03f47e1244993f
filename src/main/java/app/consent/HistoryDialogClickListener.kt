/*
 * Acts on dialog buttons of the item list screen; the branch depends only on the action given at
 * construction, and the pressed button is ignored.
 */
package app.consent

import android.content.DialogInterface
import android.widget.Toast
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity
import database.DatabaseManager
import app.dialogs.AppUtilities

/**
 * Dialog button handler of the item list screen:
 * 0 clears the history table, 1 cancels the dialog and closes the screen,
 * any other value closes the screen.
 */
class HistoryDialogClickListener(private val activity: BaseItemListActivity, private val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                try {
                    // The shared database is opened before the delete; any failure here is shown
                    // as a long toast instead of being thrown.
                    val dbHelper = DatabaseManager.getInstance(MyApplication.appContext)
                    dbHelper.open()
                    dbHelper.database.execSQL(
                        java.lang.String.format(
                            """delete from  %s""",
                            "history"
                        )
                    )

                    // Swapping in a null cursor empties the visible list without querying again.
                    activity.adapter!!.swapCursor(null)
                } catch (exc: Exception) {
                    val message =
                        AppUtilities.getErrorMessage(exc)
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
                // Runs after the try block, so the dialog closes whether or not the delete
                // succeeded.
                di.dismiss()
            }
            1 -> {
                di.cancel()
                activity.finish()
            }
            else -> activity.finish()
        }
    }
}
