package hu.calreno.dkp.repository.base.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import hu.calreno.dkp.enums.MeasurementType

/**
 * The type column goes through MeasurementTypeConverter; the measurement itself is JSON text.
 */
@Entity
class Measurement(
    @PrimaryKey var id: Long? = 0,
    var userId: String? = null,
    var measurementId: String? = null,
    var userName: String? = null,
    var type: MeasurementType? = null,
    var measurementJson: String? = null
)
