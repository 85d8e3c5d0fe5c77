package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

/**
 * Holds nullable lists of Recipe and deleted Long IDs plus a refreshDate, and these are compared
 * and hashed together with the error inherited from ServiceResponse.
 */
open class SyncRecipeResponse() : ServiceResponse() {
    var recipes: ArrayList<Recipe>? = null
    var deletedIds: ArrayList<Long>? = null
    var refreshDate: Date? = null

    override fun toString(): String {
        return "SyncRecipeResponse(recipes=$recipes, deletedIds=$deletedIds, refreshDate=$refreshDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncRecipeResponse = other as? SyncRecipeResponse ?: return false
        // Lists are compared element by element in order, and dates by millisecond timestamp.
        return (
                super.equals(that) &&
                        Objects.equals(recipes, that.recipes) &&
                        Objects.equals(deletedIds, that.deletedIds) &&
                        Objects.equals(refreshDate, that.refreshDate)
                )
    }

    override fun hashCode(): Int {
        // All-null fields give 29791 and a null error gives 31, so the result is 29760.
        return Objects.hash(recipes, deletedIds, refreshDate) xor super.hashCode()
    }
}
