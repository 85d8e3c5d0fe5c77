/*
 * Declares storage for per-device sequence numbers keyed by serial number: insert, update, clear
 * all, and lookup by serial.
 */
package hu.calreno.dkp.repository.sequenceNumber

import hu.calreno.dkp.repository.base.tables.AccuChekDevice

interface ISequenceNumberRepository {
    fun deleteSequenceNumbers()
    fun updateSequence(sequence: AccuChekDevice?)
    fun insertSequence(serialNumber:String?, sequenceNumber:Int?)
    fun getSequenceNumberBySerialNumber(serialNumber: String): AccuChekDevice?
}
