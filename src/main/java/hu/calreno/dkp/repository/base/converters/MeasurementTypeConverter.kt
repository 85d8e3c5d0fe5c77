/*
 * Maps MeasurementType to and from its enum ordinal, so Room can store it as an integer column.
 */
package hu.calreno.dkp.repository.base.converters

import androidx.room.TypeConverter
import hu.calreno.dkp.enums.MeasurementType

class MeasurementTypeConverter {
    /**
     * Scans the constants for a matching ordinal. For example, 0 maps to the first constant, while
     * null or an unmatched number gives null.
     */
    @TypeConverter
    fun toEnum(ordinal: Int?): MeasurementType? {
        for (type in MeasurementType.values()) {
            if (ordinal?.equals(type.ordinal) == true) {
                return type
            }
        }
        return null
    }

    /**
     * Stored values depend on declaration order, so reordering the enum constants changes the
     * meaning of rows already saved.
     */
    @TypeConverter
    fun toInt(type: MeasurementType?): Int? {
        return type?.ordinal
    }


}
