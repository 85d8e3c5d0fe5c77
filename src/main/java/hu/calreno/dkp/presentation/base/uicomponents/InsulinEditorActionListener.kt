/*
 * Handles the keyboard action of the insulin-type dialog. On Done, the typed text goes to the
 * insulin type row and to the footer's edited insulin measurement. The keyboard is then hidden and
 * the dialog closes half a second later.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.app.Dialog
import android.os.Handler
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R

class InsulinEditorActionListener(private val footerView: MeasurementFooterView,
                                      private val insulinType: TextRowView,
                                      private val insulinDialog: Dialog) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done commits, and it accepts any typed text, not just a suggestion.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            insulinType.description = insulinDialog.findViewById<CvAutoComplete>(R.id.autoComplete)!!.text.toString()
            // This copies the row's description into the measurement, so both hold the same text.
            // editedInsulinMeasurement must be non-null whenever this dialog is open, or the !!
            // throws.
            footerView.editedInsulinMeasurement!!.insulinType = insulinType.description
            ViewHelper.hideKeyboardOn(insulinDialog.findViewById(R.id.autoComplete))
            // Handler() posts to the calling thread's looper, so the keyboard is asked to hide
            // first and the dismiss runs 500 ms later.
            Handler().postDelayed({ insulinDialog.dismiss() }, 500)
        }
        // Returns true for every action, so non-Done actions are also consumed.
        return true
    }
}
