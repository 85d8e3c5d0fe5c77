/*
 * Declares the measurement storage operations a repository must offer: reading stored measurements
 * and the measurement types available, bulk saving, deleting by id, user or type, renaming a user
 * across stored rows, and importing blood sugar readings tagged with a device serial number.
 */
package hu.calreno.dkp.repository.measurement

import hu.belnenia.cvframeworklibrary.repository.ICvRepository
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.repository.base.tables.Measurement

import java.util.ArrayList

interface IMeasurementRepository: ICvRepository {
    fun getAvailableMeasurementType(userId: String?): ArrayList<MeasurementType>
    fun getSharedMeasurementUserNames(myUserId: String): ArrayList<UserIdNameModel>
    fun updateMeasurements(list: ArrayList<Measurement>)
    /**
     * Both filters default to null, so callers can omit either or both; how a null filter widens
     * the query is decided by the implementation.
     */
    fun getMeasurements(userId: String? = null, type: MeasurementType? = null): ArrayList<Measurement>?
    fun insertOrUpdateAccuChekMeasurement(deviceMeasurementList: List<BloodSugarMeasurementModel>, serialNumber: String?)
    fun updateJsonEnumValues()
    fun deleteMeasurementsById(ids: List<Long>)
    fun updateMissingAccuChekMeasurementIds()
    fun hasAnyMeasurement(): Boolean
    /**
     * Takes the same optional user and type filters as getMeasurements.
     */
    fun deleteMeasurements(userId: String? = null, type: MeasurementType? = null)
    fun deleteMeasurement(measurement: MeasurementModel)
    fun updateMeasurementsUserName(newUserName: String, userId: String)
}
