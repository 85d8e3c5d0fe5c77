/*
 * Holds MeasurementListViewModel entries; equality compares the lists element by element.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.model.MeasurementListViewModel

data class EventMeasurementListDataArrived(val measurementList: ArrayList<MeasurementListViewModel>)
