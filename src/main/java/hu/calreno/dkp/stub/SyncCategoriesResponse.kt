/*
 * Holds nullable lists of Category and deleted Int IDs with a refreshDate; equality and hashing
 * cover these plus the error inherited from ServiceResponse.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncCategoriesResponse() : ServiceResponse() {
    var categories: ArrayList<Category>? = null
    var deletedIDs: ArrayList<Int>? = null
    var refreshDate: Date? = null

    override fun toString(): String {
        // The error field is not part of this string, although it does count in equals and
        // hashCode.
        return "SyncCategoriesResponse(categories=$categories, deletedIDs=$deletedIDs, refreshDate=$refreshDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncCategoriesResponse = other as? SyncCategoriesResponse ?: return false
        return (
                super.equals(that) &&
                        Objects.equals(categories, that.categories) &&
                        Objects.equals(deletedIDs, that.deletedIDs) &&
                        Objects.equals(refreshDate, that.refreshDate)
                )
    }

    override fun hashCode(): Int {
        // With every field and error null the value is 29791 xor 31 = 29760, the same as other
        // three-field responses with null fields.
        return Objects.hash(categories, deletedIDs, refreshDate) xor super.hashCode()
    }
}
