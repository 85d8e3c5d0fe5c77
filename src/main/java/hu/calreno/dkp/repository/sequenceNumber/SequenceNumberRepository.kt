/*
 * Implements sequence-number storage by passing each call to SequenceNumberDAO inside the
 * inherited execute helper. The DAO is fetched from DkpDatabase on first use and then kept.
 */
package hu.calreno.dkp.repository.sequenceNumber

import hu.belnenia.cvframeworklibrary.repository.CvRepository
import hu.calreno.dkp.repository.base.DkpDatabase
import hu.calreno.dkp.repository.base.tables.AccuChekDevice

class SequenceNumberRepository: CvRepository(), ISequenceNumberRepository {

    private var sequenceNumberDAO: SequenceNumberDAO? = null
        get() {
            if (field == null) {
                this.sequenceNumberDAO = (DkpDatabase.getDatabase(context) as DkpDatabase).sequenceNumberDAO()
            }
            return field
        }

    /**
     * Builds a new AccuChekDevice from the two values, leaving its other fields at their defaults,
     * and inserts it; a row with the same primary key is replaced.
     */
    override fun insertSequence(serialNumber:String?, sequenceNumber: Int?) {
        val sequenceObject = AccuChekDevice()
        sequenceObject.sequenceNumber = sequenceNumber
        sequenceObject.serialNumber = serialNumber
        execute { sequenceNumberDAO!!.insertSequence(sequenceObject) }
    }

    /**
     * Changes only the row that matches the object's primary key; if no such row exists, nothing
     * is created.
     */
    override fun updateSequence(sequence: AccuChekDevice?) {
        execute { sequenceNumberDAO!!.updateSequence(sequence) }
    }

    override fun deleteSequenceNumbers() {
        execute { sequenceNumberDAO!!.deleteSequenceNumbers() }
    }

    override fun getSequenceNumberBySerialNumber(serialNumber: String): AccuChekDevice? {
        return execute { sequenceNumberDAO!!.getSequenceNumberBySerialNumber(serialNumber) }
    }


}
