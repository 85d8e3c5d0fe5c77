/*
 * Holds nullable lists of Article and deleted Int IDs plus a refreshDate, on top of the inherited
 * error, and all four take part in equality and hashing.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class SyncArticlesResponse() : ServiceResponse() {
    var articles: ArrayList<Article>? = null
    var deletedIDs: ArrayList<Int>? = null
    var refreshDate: Date? = null

    override fun toString(): String {
        return "SyncArticlesResponse(articles=$articles, deletedIDs=$deletedIDs, refreshDate=$refreshDate)"
    }

    override fun equals(other: Any?): Boolean {
        val that: SyncArticlesResponse = other as? SyncArticlesResponse ?: return false
        // ArrayList equality is element by element in order, so the same IDs in a different order
        // do not match.
        return (
                super.equals(that) &&
                        Objects.equals(articles, that.articles) &&
                        Objects.equals(deletedIDs, that.deletedIDs) &&
                        Objects.equals(refreshDate, that.refreshDate)
                )
    }

    override fun hashCode(): Int {
        // With all fields null, Objects.hash gives 29791 and a null error gives a parent hash of
        // 31, so the result is 29791 xor 31 = 29760.
        return Objects.hash(articles, deletedIDs, refreshDate) xor super.hashCode()
    }
}
