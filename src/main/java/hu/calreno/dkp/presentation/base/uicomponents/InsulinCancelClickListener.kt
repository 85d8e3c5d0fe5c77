/*
 * View click handler that dismisses the insulin dialog passed in at construction.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.app.Dialog
import android.view.View

class InsulinCancelClickListener(private val insulinDialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        insulinDialog.dismiss()
    }
}
