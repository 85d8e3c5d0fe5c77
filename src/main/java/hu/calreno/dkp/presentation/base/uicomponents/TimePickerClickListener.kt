/*
 * Opens a time picker seeded from the hour-minute text in a TextRowView, then writes the picked
 * time back to that row and passes the Calendar to an optional callback.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import java.util.Calendar

class TimePickerClickListener(private val footerView: MeasurementFooterView,
                              private val textRowView: TextRowView,
                              private val pickListener: ((Calendar) -> Unit)?) : View.OnClickListener {

    override fun onClick(v: View?) {
        val startCal = Calendar.getInstance()
        // Without text, the picker starts at the current time.
        if (textRowView.description != null) {
            startCal.time = with(footerView) { textRowView.description!!.formatHourMinute(context) }
        }
        footerView.getActivity().buildDefaultTimePickerDialog(startCal, 0, object : CvActivity.OnDateSelectedListener {
            override fun onDateSelected(date: Calendar) {
                val time = date.time
                // The row text is updated before the callback runs, so the callback sees the new
                // text.
                textRowView.description = with(footerView) { time.formatHourMinute(context) }
                pickListener?.invoke(date)
            }
        }).show()
    }
}
