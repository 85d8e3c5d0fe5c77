/*
 * Reminder for taking a pill at set times, holding a frequency string and a list of reminder
 * dates.
 */
package hu.calreno.dkp.model

import java.util.ArrayList
import java.util.Date
import java.util.Objects

/**
 * Adott időpontban esedékes tabletta bevétele emlékeztető típus.
 *
 */
class PillReminderModel : ReminderModel() {
    override fun toString() = "PillReminderModel(frequency=$frequency,remindTimes=$remindTimes)"

    override fun equals(other: Any?): Boolean {
        if (other !is PillReminderModel) return false

        // Only frequency and remindTimes are compared, so two reminders that differ just in the
        // inherited title, message or isActive are equal.
        return frequency == other.frequency && remindTimes == other.remindTimes
    }

    override fun hashCode() = Objects.hash(frequency, remindTimes)

    var frequency: String? = null
    var remindTimes: ArrayList<Date>? = null
}
