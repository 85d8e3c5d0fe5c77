/*
 * Holds nullable lists of Pharmacy and deleted String IDs with a refreshDate, which are compared
 * and hashed together with the error inherited from ServiceResponse.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncPharmaciesResponse() : ServiceResponse() {
    var pharmacies: ArrayList<Pharmacy>? = null
    /**
     * Deleted IDs are strings here, unlike the numeric IDs in the other sync responses.
     */
    var deletedIDs: ArrayList<String>? = null
    var refreshDate: Date? = null

    override fun toString(): String {
        return "SyncPharmaciesResponse(pharmacies=$pharmacies, deletedIDs=$deletedIDs, refreshDate=$refreshDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncPharmaciesResponse = other as? SyncPharmaciesResponse ?: return false
        // The error is checked first through ServiceResponse.equals, and then each field in turn.
        return (
                super.equals(that) &&
                        Objects.equals(pharmacies, that.pharmacies) &&
                        Objects.equals(deletedIDs, that.deletedIDs) &&
                        Objects.equals(refreshDate, that.refreshDate)
                )
    }

    override fun hashCode(): Int {
        // Null fields give 29791 and a null error gives 31, so an empty instance hashes to 29760.
        return Objects.hash(pharmacies, deletedIDs, refreshDate) xor super.hashCode()
    }
}
