/*
 * Data class holding a MeasurementType list, so equality compares the lists' contents.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.enums.MeasurementType

data class EventAvailableMeasurementTypes(val availableMeasurementType: ArrayList<MeasurementType>)
