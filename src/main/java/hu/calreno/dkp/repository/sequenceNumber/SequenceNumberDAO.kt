/*
 * Room access to the accuchek_device table, whose AccuChekDevice rows hold a serial number and a
 * sequence number.
 */
package hu.calreno.dkp.repository.sequenceNumber

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import hu.calreno.dkp.repository.base.tables.AccuChekDevice

@Dao
interface SequenceNumberDAO {
    @Query("DELETE FROM accuchek_device")
    fun deleteSequenceNumbers()
    @Update(onConflict = REPLACE)
    fun updateSequence(sequence: AccuChekDevice?)
    /**
     * REPLACE overwrites any existing row with the same primary key instead of raising a conflict.
     */
    @Insert(onConflict = REPLACE)
    fun insertSequence(sequenceObject: AccuChekDevice)
    /**
     * Returns null when no row has that serial number.
     */
    @Query("SELECT * FROM accuchek_device where serial_number = :serialNumber")
    fun getSequenceNumberBySerialNumber(serialNumber: String): AccuChekDevice?
}
