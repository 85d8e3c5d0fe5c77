/*
 * Click listener that only dismisses the carbohydrate dialog it was given.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.app.Dialog
import android.view.View

class CarbohydrateCancelClickListener(private val carbohydrateDialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        carbohydrateDialog.dismiss()
    }

}
