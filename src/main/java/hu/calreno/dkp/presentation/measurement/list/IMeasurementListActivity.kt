/*
 * View contract that the list presenter drives: which tabs exist, which tab is selected, which
 * rows to show and when to confirm a deletion.
 */
package hu.calreno.dkp.presentation.measurement.list

import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.MeasurementListViewModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.base.IBaseScreen

interface IMeasurementListActivity : IBaseScreen {
    fun configureAvailableMeasurementTypes(availableMeasurementType: ArrayList<MeasurementType>)

    fun setSelectedTab(tab: MeasurementType)

    /**
     * emptyText is the message shown when the list has no rows.
     */
    fun showMeasurementList(measurementList: ArrayList<MeasurementListViewModel>, emptyText: String)

    fun showDeleteConfirmDialog(measurement: MeasurementModel)
}
