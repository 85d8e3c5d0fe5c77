/*
 * Builds, on each call, a fresh list of localized blood sugar measurement occasion labels, read
 * through the footer's application context. The list has thirteen entries: a choose prompt first,
 * then twelve occasions from before breakfast to other, so any code that maps a picked index back
 * to an occasion depends on this order.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import hu.calreno.dkp.R

class BloodSugarOccasionOptions(private val footer: MeasurementFooterView) : () -> ArrayList<String> {

    override fun invoke(): ArrayList<String> {
        // applicationContext must be set before this runs, since each !! throws otherwise; index 0
        // holds the prompt rather than an occasion.
        return arrayListOf(
            footer.applicationContext!!.getString(R.string.please_choose),
            footer.applicationContext!!.getString(R.string.measurement_before_breakfast),
            footer.applicationContext!!.getString(R.string.measurement_after_breakfast),
            footer.applicationContext!!.getString(R.string.measurement_before_lunch),
            footer.applicationContext!!.getString(R.string.measurement_after_lunch),
            footer.applicationContext!!.getString(R.string.measurement_before_dinner),
            footer.applicationContext!!.getString(R.string.measurement_after_dinner),
            footer.applicationContext!!.getString(R.string.measurement_before_sleep),
            footer.applicationContext!!.getString(R.string.measurement_before_exercise),
            footer.applicationContext!!.getString(R.string.measurement_after_exercise),
            footer.applicationContext!!.getString(R.string.measurement_stress),
            footer.applicationContext!!.getString(R.string.measurement_before_menstruation),
            footer.applicationContext!!.getString(R.string.measurement_other)
        )
    }

}
