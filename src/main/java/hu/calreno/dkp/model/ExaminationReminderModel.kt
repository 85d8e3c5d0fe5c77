/*
 * Reminder subtype with a remind-before text and a reminder time.
 */
package hu.calreno.dkp.model

import java.util.Date
import java.util.Objects

class ExaminationReminderModel : ReminderModel() {
    var remindBefore: String? = null
    var remindTime: Date? = null

    override fun toString(): String {
        return "RecipeReminderModel(remindBefore=$remindBefore, remindTime=$remindTime)"
    }

    /**
     * Compares only these two fields, not any inherited from ReminderModel; Objects.equals counts
     * two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        val examinationReminderModel = other as? ExaminationReminderModel ?: return false
        return Objects.equals(remindBefore, examinationReminderModel.remindBefore)
                && Objects.equals(remindTime, examinationReminderModel.remindTime)
    }

    /**
     * Hashes the same two fields equals uses.
     */
    override fun hashCode(): Int {
        return Objects.hash(remindBefore, remindTime)
    }
}
