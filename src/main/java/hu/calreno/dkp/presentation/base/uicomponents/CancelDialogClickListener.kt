/*
 * Dialog button handler that closes the AlertDialog it was built with, ignoring the dialog passed
 * to onClick.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class CancelDialogClickListener(private val dialog: AlertDialog) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        this.dialog.dismiss()
    }
}
