/*
 * Writes a date chosen in the activity's picker into a text row and then passes it to the optional
 * callback. Without the time picker, the time fields are cleared and the row shows only year,
 * month and day. With the time picker, the hour and minute are kept and shown as well.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import java.util.Calendar

class DatePickerDateSelectedListener(
    private val footer: MeasurementFooterView,
    private val textRowView: TextRowView,
    private val showTimePicker: Boolean,
    private val pickListener: ((Calendar) -> Unit)?
) : CvActivity.OnDateSelectedListener {
    override fun onDateSelected(date: Calendar) {
        // This clears the fields on the passed Calendar itself, so pickListener also gets the
        // value with the time cleared.
        if (!showTimePicker) {
            date.set(Calendar.HOUR, 0)
            date.set(Calendar.HOUR_OF_DAY, 0)
            date.set(Calendar.MINUTE, 0)
            date.set(Calendar.SECOND, 0)
            date.set(Calendar.MILLISECOND, 0)
            textRowView.description = with(footer) { date.time.formatYearMonthDate() }
        } else {
            textRowView.description = with(footer) { date.time.formatYearMonthDateHourMinute(context) }
        }
        pickListener?.invoke(date)
    }
}
