/*
 * Applies a picked occasion index: shows that entry of the footer's occasion options in the row,
 * then stores it, parsed with toOccasion, on the edited blood sugar measurement.
 */
package hu.calreno.dkp.presentation.base.uicomponents

class BloodSugarOccasionPicked(private val footer: MeasurementFooterView, private val occasion: TextRowView) : (Int) -> Unit {

    override fun invoke(index: Int) {
        occasion.description = footer.bloodSugarMeasurementOccasionOptions[index]
        footer.editedBloodSugarMeasurement!!.occasion = with(footer) { occasion.description.toOccasion(applicationContext!!) }
    }

}
