/*
 * Event: pairs a MeasurementType with a mutable flag; equality compares both.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.enums.MeasurementType

data class EventSaveMeasurementSuccess(
    val type: MeasurementType,
    var isNeedToShare: Boolean
)
