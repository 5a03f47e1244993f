/*
 * Closes the dialog it is attached to, whatever button was pressed.
 */
package app.consent

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
