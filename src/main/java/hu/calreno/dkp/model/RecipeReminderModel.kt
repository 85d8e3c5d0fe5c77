/*
 * Prescription or expiry reminder that adds a remindBefore string and a remindTime date to the
 * inherited reminder fields.
 */
package hu.calreno.dkp.model

import java.util.Date
import java.util.Objects

/**
 * Recept/lejárat emlékeztető típus.
 *
 */
class RecipeReminderModel : ReminderModel() {
    override fun toString() =
            "RecipeReminderModel(title=$title, remindBefore=$remindBefore, message=$message), remindTime=$remindTime)"

    override fun equals(other: Any?): Boolean {
        if (other !is RecipeReminderModel) return false

        // Title, message, remindBefore and remindTime decide equality, but the inherited isActive
        // flag does not; hashCode below hashes the same four fields, so the two stay consistent.
        return title == other.title && message == other.message &&
                remindBefore == other.remindBefore && remindTime == other.remindTime
    }

    override fun hashCode() = Objects.hash(title, message, remindBefore, remindTime)

    var remindBefore: String? = null
    var remindTime: Date? = null
}
