/*
 * Holds nullable lists of RecipeCategory and deleted Int IDs plus a refreshDate, and equality and
 * hashing include these three and the error inherited from ServiceResponse.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncRecipeCategoriesResponse() : ServiceResponse() {
    var recipeCategories: ArrayList<RecipeCategory>? = null
    var deletedIds: ArrayList<Int>? = null
    var refreshDate: Date? = null

    override fun toString(): String {
        // The inherited error is left out of this text even though equals compares it.
        return "SyncRecipeCategoriesResponse(recipeCategories=$recipeCategories, deletedIds=$deletedIds, refreshDate=$refreshDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncRecipeCategoriesResponse = other as? SyncRecipeCategoriesResponse ?: return false
        // Each field goes through Objects.equals, so two nulls match while null against an empty
        // list does not.
        return (
                super.equals(that) &&
                        Objects.equals(recipeCategories, that.recipeCategories) &&
                        Objects.equals(deletedIds, that.deletedIds) &&
                        Objects.equals(refreshDate, that.refreshDate)
                )
    }

    override fun hashCode(): Int {
        // For an all-null instance, 29791 xor 31 = 29760.
        return Objects.hash(recipeCategories, deletedIds, refreshDate) xor super.hashCode()
    }
}
