/*
 * Reminder subtype holding a frequency text and a nullable list of reminder times.
 */
package hu.calreno.dkp.model

import java.util.ArrayList
import java.util.Date
import java.util.Objects

class InsulinReminderModel : ReminderModel() {
    var frequency: String? = null
    var remindTimes: ArrayList<Date>? = null

    override fun toString(): String {
        return "InsulinReminderModel(frequency=$frequency,remindTimes=$remindTimes)"
    }

    /**
     * List equality is element-wise and ordered: [8:00, 20:00] differs from [20:00, 8:00];
     * inherited ReminderModel fields are not compared.
     */
    override fun equals(other: Any?): Boolean {
        val insulinReminderModel = other as? InsulinReminderModel ?: return false
        return Objects.equals(frequency, insulinReminderModel.frequency) && Objects.equals(remindTimes, insulinReminderModel.remindTimes)
    }

    override fun hashCode(): Int {
        return Objects.hash(frequency, remindTimes)
    }

}
