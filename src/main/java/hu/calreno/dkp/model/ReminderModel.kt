/*
 * Abstract base for reminders holding a nullable title, message and isActive flag, whose equals
 * and hashCode look only at isActive.
 */
package hu.calreno.dkp.model

import java.util.Objects

abstract class ReminderModel {
    override fun toString() = "ReminderModel(isActive=$isActive)"
    override fun equals(other: Any?) = other is ReminderModel && isActive == other.isActive
    override fun hashCode() = Objects.hash(isActive)

    var title: String? = null
    var message: String? = null
    var isActive: Boolean? = null
}
