/*
 * Receives the picked carbohydrate amount, shows it in the row through the activity's formatter,
 * and stores it as gramm on the edited carbohydrate measurement.
 */
package hu.calreno.dkp.presentation.base.uicomponents

class CarbohydrateValuePicked(private val footer: MeasurementFooterView, private val carbohydrate: TextRowView) : (Float) -> Unit {

    override fun invoke(num: Float) {
        carbohydrate.description = footer.getActivity().formatter.getCarbohydrateString(footer.applicationContext!!, num)
        footer.editedCarbohydrateMeasurement!!.gramm = num
    }

}
