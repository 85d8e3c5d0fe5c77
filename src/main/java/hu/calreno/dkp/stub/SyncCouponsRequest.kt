/*
 * Adds one nullable lastModifyDate to ServiceRequest, and its equals and hashCode both fold in the
 * ServiceRequest result.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncCouponsRequest() : ServiceRequest() {
    var lastModifyDate: Date? = null

    override fun toString(): String {
        return "SyncCouponsRequest(lastModifyDate=$lastModifyDate)"
    }

    override fun equals(other: Any?): Boolean {
        // The cast admits this class and any subclass, while null or any other type returns false
        // at once.
        val that: SyncCouponsRequest = other as? SyncCouponsRequest ?: return false
        return (
                super.equals(that) &&
                        Objects.equals(lastModifyDate, that.lastModifyDate)
                )
    }

    override fun hashCode(): Int {
        return Objects.hash(lastModifyDate) xor super.hashCode()
    }
}
