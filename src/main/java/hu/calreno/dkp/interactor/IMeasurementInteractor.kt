/*
 * Declares measurement operations: reading, saving, deleting and averaging values filtered by
 * MeasurementType, plus choosing whose data is shown through the writable selectedUser. It extends
 * IDateHelper, so implementers also provide those members. All methods except
 * isSelectedUserEditable return Unit.
 */
package hu.calreno.dkp.interactor

import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.util.IDateHelper

interface IMeasurementInteractor : IBaseInteractor, IDateHelper {

    fun getMeasurementData(userId: String?, vararg types: MeasurementType )
    fun getMeasurementDataWidthDates(vararg types: MeasurementType)

    fun selectedCurrentUser()
    var selectedUser: UserIdNameModel?
    fun getSharedMeasurementUserNames()
    fun isSelectedUserEditable(): Boolean

    fun deleteMeasurement(measurement: MeasurementModel)
    /**
     * Because userId comes before the vararg, a call passing only types must name them, as in
     * deleteMeasurementData(types = t).
     */
    fun deleteMeasurementData(userId: String? = null, vararg types: MeasurementType)
    fun deleteSharedMeasurement(userId: String)
    fun getAvailableMeasurementTypes()
    fun getMeasurementAvarageData(avarageType: MeasurementAvarageType )
    fun getAllAvarageMeasurementType()
    fun <M> saveMeasurement(measurement: M, isNeedToShare: Boolean)
    fun checkIsNeedToShowMeasurementTutorial()
    /**
     * Requires an ArrayList, not any List.
     */
    fun updateMeasurements(measurements: ArrayList<MeasurementModel>)
    fun updateMeasurementUserName(newUserName: String, userId: String)
}
