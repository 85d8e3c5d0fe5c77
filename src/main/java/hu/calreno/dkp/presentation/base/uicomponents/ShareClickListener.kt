/*
 * Shares the edited blood sugar measurement. If it has no accuChekDeviceModel, a dialog first asks
 * whether to save it, with three choices: share without saving, save with the flag true, or
 * cancel. If a device model is set, it shares right away with no dialog.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import hu.calreno.dkp.R

class ShareClickListener(private val footer: MeasurementFooterView) : View.OnClickListener {

    override fun onClick(view: View) {
        // buildDialog's result is cast to AlertDialog, so it must return one here or the cast
        // throws.
        if (footer.editedBloodSugarMeasurement!!.accuChekDeviceModel == null) {
            (footer.getActivity().buildDialog(
                title = footer.applicationContext!!.getString(R.string.share_title)
            ) as AlertDialog).apply {
                // The negative button shares without saving and then closes the dialog.
                setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    footer.applicationContext!!.getString(R.string.blood_sugar_measure_save_caution_no)
                ) { _, _ ->
                    footer.shareBloodSugarMeasurement()
                    dismiss()
                }
                // The label uses the modify wording when the measurement already has an id. Both
                // labels lead to the same saveBloodSugarMeasurement(true) call.
                setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    if (footer.editedBloodSugarMeasurement!!.id == null)
                        footer.applicationContext!!.getString(R.string.blood_sugar_measure_save_caution_yes)
                    else footer.applicationContext!!.getString(R.string.blood_sugar_measure_modify_save_caution_yes)
                ) { _, _ ->
                    footer.saveBloodSugarMeasurement(true)
                    dismiss()
                }
                // The neutral button only closes the dialog, with no save and no share.
                setButton(
                    DialogInterface.BUTTON_NEUTRAL,
                    footer.applicationContext!!.getString(R.string.cancel)
                ) { _, _ ->
                    dismiss()
                }
            }.show()
        } else footer.shareBloodSugarMeasurement()
    }

}
