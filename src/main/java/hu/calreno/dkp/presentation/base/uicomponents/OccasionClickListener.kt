/*
 * Opens a chooser dialog titled with the choose-occasion string and listing the footer's occasion
 * options. The picked index goes to BloodSugarOccasionPicked, which updates the row and the edited
 * measurement.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View
import hu.calreno.dkp.R

class OccasionClickListener(private val footer: MeasurementFooterView, private val occasion: TextRowView) : View.OnClickListener {

    override fun onClick(view: View) {
        footer.getActivity().buildDialog(
            title = footer.applicationContext!!.getString(R.string.choose_occasion),
            chooserDialog = Pair(BloodSugarOccasionPicked(footer, occasion), footer.bloodSugarMeasurementOccasionOptions)
        ).show()
    }

}
