package hu.calreno.dkp.repository.base.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The last sequence number read from each meter, so the next sync asks only for newer records.
 */
@Entity(tableName = "accuchek_device")
class AccuChekDevice {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "serial_number")
    var serialNumber: String? = null
    @ColumnInfo(name = "sequence_number")
    var sequenceNumber: Int? = null
}
