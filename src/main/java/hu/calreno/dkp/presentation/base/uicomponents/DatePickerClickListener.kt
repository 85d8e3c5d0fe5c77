/*
 * Opens a date picker, optionally with time, seeded from the text a TextRowView shows; the
 * selection goes to a DatePickerDateSelectedListener built from the same arguments.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.view.View
import java.util.Calendar
import java.util.Date

class DatePickerClickListener(val footerView: MeasurementFooterView,
                              val textRowView: TextRowView,
                              val showTimePicker: Boolean,
                              val pickListener: ((Calendar) -> Unit)?) : View.OnClickListener {

    override fun onClick(v: View?) {
        val startCal = java.util.Calendar.getInstance()
        // With no text yet, the picker starts at the current time.
        if (textRowView.description != null) {
            val date: Date
            // The mode flag picks which parser reads the text, so it must match the format the row
            // displays.
            if (showTimePicker) {
                date = with(footerView) { textRowView.description!!.formatYearMonthDateHourMinute(context) }
            } else {
                date = with(footerView) { textRowView.description!!.formatYearMonthDate() }
            }
            startCal.time = date
        }
        footerView.getActivity().buildDefaultDatePickerDialog(startCal, Calendar.getInstance(), null, showTimePicker, 0, DatePickerDateSelectedListener(footerView, textRowView, showTimePicker, pickListener)).show()
    }
}
