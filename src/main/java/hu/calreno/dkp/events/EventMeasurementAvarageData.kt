/*
 * Wraps one MeasurementAvarageModel; copy() can produce a variant holding another model.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.model.MeasurementAvarageModel

data class EventMeasurementAvarageData(val model: MeasurementAvarageModel)
