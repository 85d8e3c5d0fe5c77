/*
 * Screen contract the measurement presenter drives: the header name, sharing a saved measurement,
 * and closing the bottom sheet.
 */
package hu.calreno.dkp.presentation.measurement.base

import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.base.IBaseScreen

interface IBaseMeasurementActivity : IBaseScreen {
    /**
     * The presenter passes false when closing a sheet left open after sharing.
     */
    fun hideBottomSheet(animate: Boolean = true)
    fun shareMeasurement()
    fun setHeaderName(userName: String)
    fun getCurrentUserNameIfNotSelected(): String?
    fun modifyMeasurement(measurement: MeasurementModel)
    fun showNotEditableDialog()
}
