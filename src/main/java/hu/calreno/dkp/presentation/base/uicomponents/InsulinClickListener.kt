/*
 * Opens a three-digit value picker for the insulin amount of the measurement being edited, then
 * writes the picked value back to both the row text and the measurement.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View
import hu.calreno.dkp.enums.MeasurementType

class InsulinClickListener(private val footerView: MeasurementFooterView,
                                      private val insulin: TextRowView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null amount is treated as 0.0; a null edited measurement throws.
        val insulinVal = footerView.editedInsulinMeasurement!!.milliliter?.toString() ?: "0.0"

        var tens = 0
        var ones = 0
        var tenths = 0

        // Split the value into tens, ones and decimal digits for the value picker
        if (insulinVal.length == 4) {
            tens = insulinVal.first().toString().toInt()
            ones = insulinVal[1].toString().toInt()
            tenths = insulinVal.last().toString().toInt()
        } else {
            ones = insulinVal.first().toString().toInt()
            tenths = insulinVal.last().toString().toInt()
        }

        footerView.getActivity().showValuePickerDialog(tens, ones, tenths, MeasurementType.INSULIN) { result ->
            insulin.description = footerView.getActivity().formatter.getInsulinString(footerView.applicationContext!!, result)
            footerView.editedInsulinMeasurement!!.milliliter = result
        }
    }
}
