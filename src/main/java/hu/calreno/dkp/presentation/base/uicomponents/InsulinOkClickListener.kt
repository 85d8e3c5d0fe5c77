/*
 * Commits the insulin type from the dialog's OK button. It takes the same steps as the Done key
 * action: set the row, copy it to the edited measurement, hide the keyboard, then dismiss after
 * 500 ms.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.app.Dialog
import android.os.Handler
import android.view.View
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R

class InsulinOkClickListener(private val footerView: MeasurementFooterView,
                               private val insulinType: TextRowView,
                               private val insulinDialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Commits whatever text is typed, even text matching no suggestion, to both the row and
        // the edited measurement.
        insulinType.description = insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete)!!.text.toString()
        // editedInsulinMeasurement must already be set by the footer, or the !! throws here.
        footerView.editedInsulinMeasurement!!.insulinType = insulinType.description
        ViewHelper.hideKeyboardOn(insulinDialog.findViewById(R.id.autoComplete))
        // The dismiss is posted to the calling thread's looper, so it runs after the keyboard hide
        // was requested.
        Handler().postDelayed({ insulinDialog.dismiss() }, 500)
    }
}
