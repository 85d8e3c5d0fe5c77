/*
 * Wraps a list of MeasurementAvarageModel entries in one object for passing along.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.model.MeasurementAvarageModel

class EventAllAvarageMeasurementType(val list: ArrayList<MeasurementAvarageModel>)
