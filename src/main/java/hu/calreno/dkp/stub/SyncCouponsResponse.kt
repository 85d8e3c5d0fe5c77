/*
 * Holds nullable lists of Coupon and deleted Long IDs with a refreshDate, and equals and hashCode
 * cover these together with the inherited error.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncCouponsResponse() : ServiceResponse() {
    var coupons: ArrayList<Coupon>? = null
    /**
     * These IDs are Long here, whereas the article and category responses use Int.
     */
    var deletedIds: ArrayList<Long>? = null
    var refreshDate: Date? = null

    override fun toString(): String {
        return "SyncCouponsResponse(coupons=$coupons, deletedIds=$deletedIds, refreshDate=$refreshDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncCouponsResponse = other as? SyncCouponsResponse ?: return false
        return (
                super.equals(that) &&
                        Objects.equals(coupons, that.coupons) &&
                        Objects.equals(deletedIds, that.deletedIds) &&
                        Objects.equals(refreshDate, that.refreshDate)
                )
    }

    override fun hashCode(): Int {
        // All-null fields hash to 29791 and a null error to 31, giving 29791 xor 31 = 29760.
        return Objects.hash(coupons, deletedIds, refreshDate) xor super.hashCode()
    }
}
