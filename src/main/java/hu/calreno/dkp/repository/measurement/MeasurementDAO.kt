/*
 * Room data access for the USER_MEASUREMENTS table. Rows can be read, deleted or updated by user,
 * by measurement type, by measurement id or all at once. Writes replace existing rows on key
 * conflict, and two existence checks read a single row into a Boolean. Type is bound as an Int in
 * most queries, so callers convert the enum before calling.
 */
package hu.calreno.dkp.repository.measurement

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.repository.base.tables.Measurement

import java.util.ArrayList

@Dao
interface MeasurementDAO {
    /**
     * With REPLACE, a row that conflicts on a key is deleted and the new row inserted, so one call
     * serves as both insert and overwrite.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMeasurement(measurement: Measurement)

    /**
     * Rows are grouped by USER_NAME, not USER_ID, so two users sharing a name collapse into one
     * result and its USER_ID comes from one row of that group; rows whose USER_ID is NULL are also
     * left out, because != against NULL is never true.
     */
    @Query("SELECT USER_ID, USER_NAME, COUNT(USER_NAME) FROM USER_MEASUREMENTS WHERE USER_ID != :myUserId GROUP BY USER_NAME")
    fun getSharedMeasurementUserNames(myUserId: String): List<UserIdNameModel>

    @Query("SELECT * FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.MEASUREMENT_TYPE = :type")
    fun getMeasurementsByType(type: Int): List<Measurement>

    @Query("SELECT * FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.USER_ID = :userId AND USER_MEASUREMENTS.MEASUREMENT_TYPE = :type")
    fun getMeasurementsByTypeAndUserId(userId: String, type: Int): List<Measurement>

    /**
     * Selects rows of one type that still have no MEASUREMENT_ID.
     */
    @Query("SELECT * FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.MEASUREMENT_ID IS NULL AND USER_MEASUREMENTS.MEASUREMENT_TYPE = :type")
    fun getMeasurementsWithNullMeasurementIdByType(type: Int): List<Measurement>

    @Query("SELECT * FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.USER_ID = :userId")
    fun getMeasurementsByUserId(userId: String): List<Measurement>

    @Query("SELECT * FROM USER_MEASUREMENTS")
    fun getAllMeasurements(): List<Measurement>

    /**
     * A null argument makes the condition MEASUREMENT_ID = NULL, which matches no row, so nothing
     * is deleted.
     */
    @Query("DELETE FROM USER_MEASUREMENTS WHERE MEASUREMENT_ID = :measurementId")
    fun deleteMeasurementByMeasurementId(measurementId: String?)

    /**
     * Room expands the list into one bind parameter per id.
     */
    @Query("DELETE FROM USER_MEASUREMENTS WHERE MEASUREMENT_ID IN (:ids)")
    fun deleteMeasurementsById(ids: List<Long>)

    @Query("DELETE FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.USER_ID = :userId AND USER_MEASUREMENTS.MEASUREMENT_TYPE = :type")
    fun deleteMeasurementsByTypeAndUserId(userId: String, type: Int)

    @Query("DELETE FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.USER_ID = :userId")
    fun deleteMeasurementsByUserId(userId: String)

    @Query("DELETE FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.MEASUREMENT_TYPE = :type")
    fun deleteMeasurementsByType(type: Int)

    @Query("DELETE FROM USER_MEASUREMENTS")
    fun deleteAllMeasurements()

    /**
     * All rows are written in one call, and any row whose key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateMeasurementList(list: ArrayList<Measurement>)

    /**
     * Only the JSON and the user name change; if no row has this MEASUREMENT_ID, nothing is
     * updated.
     */
    @Query("UPDATE USER_MEASUREMENTS SET MEASUREMENT_JSON = :measurementJson, USER_NAME = :userName WHERE USER_MEASUREMENTS.MEASUREMENT_ID = :measurementId")
    fun updateMeasurement(measurementJson: String, userName: String, measurementId: String)

    /**
     * LIMIT 1 reads at most one row, and an empty table gives false.
     */
    @Query("SELECT * FROM USER_MEASUREMENTS LIMIT 1")
    fun isAnyMeasurementAllType(): Boolean

    /**
     * With a null userId the condition USER_ID = NULL matches nothing, so the result is false.
     */
    @Query("SELECT * FROM USER_MEASUREMENTS WHERE USER_MEASUREMENTS.MEASUREMENT_TYPE = :type AND USER_MEASUREMENTS.USER_ID = :userId LIMIT 1")
    fun isAnyMeasurement(type: MeasurementType, userId: String?): Boolean

    /**
     * Renames every row of that user, which changes how getSharedMeasurementUserNames groups them.
     */
    @Query("UPDATE USER_MEASUREMENTS SET USER_NAME = :newUserName WHERE USER_MEASUREMENTS.USER_ID = :userId")
    fun updateMeasurementUserName(newUserName: String, userId: String)
}
