/*
 * Presenter contract for measurement screens: saving with optional sharing, rate-dialog timing,
 * insulin-type suggestions and whether the selected user is editable.
 */
package hu.calreno.dkp.presentation.measurement.base

import hu.calreno.dkp.presentation.base.IBasePresenter
import java.util.ArrayList
import java.util.Date

interface IBaseMeasurementPresenter : IBasePresenter {
    fun <M> saveMeasurementClicked(measurement: M, isNeedToShare: Boolean)
    fun getCurrentUserNameIfAnotherSelected(): String?
    fun getSavedInsulinTypes(): ArrayList<String>?
    fun removeRateDialogShownTime()
    fun saveRateDialogShownTime(date: Date)
    /**
     * True when the stored time is 0 or at least 60 days have passed since it; false when no time
     * is stored.
     */
    fun isNeedToShowRateDialog(): Boolean
    fun isEditableMeasurement(): Boolean

    var forceToStayHere: Boolean
}
