/*
 * Presenter contract for the list screen. The view reports tab and row clicks here, and its
 * confirmation dialog calls deleteMeasurementConfirmed.
 */
package hu.calreno.dkp.presentation.measurement.list

import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.measurement.base.IBaseMeasurementPresenter

interface IMeasurementListPresenter : IBaseMeasurementPresenter {
    fun measurementTabClicked(selectedTab: MeasurementType)

    fun measurementClicked(measurement: MeasurementModel)

    fun showDeleteConfirmDialog(measurement: MeasurementModel)

    fun deleteMeasurementConfirmed(measurement: MeasurementModel)
}
