/*
 * Stores the passed MeasurementModel list itself, so sender and receivers share one list.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.model.MeasurementModel

class EventGetMeasurementsSuccess(val measurements: ArrayList<MeasurementModel>)
