/*
 * Holds one nullable lastModifyDate on top of ServiceRequest, and equals and hashCode combine that
 * date with the ServiceRequest result.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncArticlesRequest() : ServiceRequest() {
    var lastModifyDate: Date? = null

    override fun toString(): String {
        return "SyncArticlesRequest(lastModifyDate=$lastModifyDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncArticlesRequest = other as? SyncArticlesRequest ?: return false
        return (
                super.equals(that) &&
                        Objects.equals(lastModifyDate, that.lastModifyDate)
                )
    }

    override fun hashCode(): Int {
        // With a null date the own part is Objects.hash(null) = 31, which is then xored with the
        // parent hash.
        return Objects.hash(lastModifyDate) xor super.hashCode()
    }
}
