/*
 * Forwards an info button click to the footer's infoClickListener, and does nothing if that
 * listener is null.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View

class InfoButtonClickListener(private val footer: MeasurementFooterView) : View.OnClickListener {

    override fun onClick(view: View) {
        footer.infoClickListener?.onClick()
    }

}
