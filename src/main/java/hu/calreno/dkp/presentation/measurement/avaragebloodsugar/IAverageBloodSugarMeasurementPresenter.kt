/*
 * Defines a presenter contract that joins base measurement presenter and model converter
 * behaviour, adding one callback for tab selection.
 */
package hu.calreno.dkp.presentation.measurement.avaragebloodsugar

import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.presentation.measurement.base.IBaseMeasurementPresenter

interface IAverageBloodSugarMeasurementPresenter :
    IBaseMeasurementPresenter,
    IModelConverter {
    /**
     * Receives the MeasurementAvarageType tied to the clicked tab.
     */
    fun tabClicked(selectedTab: MeasurementAvarageType)
}
