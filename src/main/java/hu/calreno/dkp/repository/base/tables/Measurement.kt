/*
 * Room entity for USER_MEASUREMENTS. Each row holds user and measurement identifiers, a user name,
 * the MeasurementType (stored as its ordinal through the converter) and the measurement payload as
 * JSON.
 */
package hu.calreno.dkp.repository.base.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import hu.calreno.dkp.enums.MeasurementType

@Entity(tableName = "USER_MEASUREMENTS")
class Measurement(
    @PrimaryKey var id: Long? = 0,
    @ColumnInfo(name = "USER_ID") var userId: String? = null,
    @ColumnInfo(name = "MEASUREMENT_ID") var measurementId: String? = null,
    @ColumnInfo(name = "USER_NAME") var userName: String? = null,
    @ColumnInfo(name = "MEASUREMENT_TYPE") var type: MeasurementType? = null,
    @ColumnInfo(name = "MEASUREMENT_JSON") var measurementJson: String? = null
)
