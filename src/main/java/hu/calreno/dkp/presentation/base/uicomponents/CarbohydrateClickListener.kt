/*
 * Opens the value picker for carbohydrate grams, seeded with three digits taken from the edited
 * measurement's current value. The picked result is handled by CarbohydrateValuePicked.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View
import hu.calreno.dkp.enums.MeasurementType

class CarbohydrateClickListener(private val footer: MeasurementFooterView, private val carbohydrate: TextRowView) : View.OnClickListener {

    override fun onClick(view: View) {
        var num: Int
        var tens: Int
        var decimals: Int
        // A null gramm is treated as 0F, which prints as "0.0".
        val measuredValueString = (footer.editedCarbohydrateMeasurement!!.gramm ?: 0F).toString()
        // The string length picks the digit split: "125.0" (length 5) gives 1, 2, 5; "45.0"
        // (length 4) gives 0, 4, 5; "7.0" gives 0, 0, 7.
        when (measuredValueString.length) {
            5 -> {
                num = measuredValueString[0].toString().toInt()
                tens = measuredValueString[1].toString().toInt()
                decimals = measuredValueString[2].toString().toInt()
            }
            4 -> {
                num = 0
                tens = measuredValueString[0].toString().toInt()
                decimals = measuredValueString[1].toString().toInt()
            }
            else -> {
                num = 0
                tens = 0
                decimals = measuredValueString[0].toString().toInt()
            }
        }
        footer.getActivity().showValuePickerDialog(
            num,
            tens,
            decimals,
            MeasurementType.CARBOHYDRATE,
            CarbohydrateValuePicked(footer, carbohydrate)
        )
    }
}
