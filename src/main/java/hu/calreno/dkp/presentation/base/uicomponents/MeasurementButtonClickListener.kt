/*
 * Handles the main measurement button. If the button image carries the create-or-modify tag and
 * the activity returns a user name, it shows the not-logged-in-user question instead.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View
import android.widget.ImageView
import hu.calreno.dkp.R

class MeasurementButtonClickListener(private val footer: MeasurementFooterView) : View.OnClickListener {

    override fun onClick(view: View) {
        val currUserName = footer.getActivity().getCurrentUserNameIfNotSelected()
        val imageView = footer.findViewById(R.id.ivMeasurement) as ImageView
        // Both conditions must hold. A null name or any other tag goes straight to
        // measurementMainButtonClicked.
        if (imageView.tag == footer.CREATE_MODIFY_MEASUREMENT && currUserName != null) {
            footer.showNotLoggedInUserQuestionDialog(currUserName)
        } else
            footer.measurementMainButtonClicked()
    }

}
