/*
 * Handles a pick from the insulin dialog's autocomplete list: the chosen text becomes the row
 * description and the edited measurement's insulin type, then the keyboard hides and the dialog
 * closes.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.app.Dialog
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R

class InsulinItemClickListener(private val footerView: MeasurementFooterView,
                                           private val insulinType: TextRowView,
                                           private val insulinDialog: Dialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val ac = insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete)
        // Takes the item from the autocomplete's own adapter at the clicked position.
        insulinType.description = ac!!.adapter.getItem(position) as String
        footerView.editedInsulinMeasurement!!.insulinType = insulinType.description
        ViewHelper.hideKeyboardOn(insulinDialog.findViewById(R.id.autoComplete))
        // Dismissal runs 500 ms later via a Handler on the current thread's looper.
        Handler().postDelayed({ insulinDialog.dismiss() }, 500)
    }
}
