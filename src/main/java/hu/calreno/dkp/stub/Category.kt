/*
 * Holds a category's id, title and two addresses. Equality and hash use all four fields.
 */
package hu.calreno.dkp.stub

import java.util.Objects

/**
 * A news category, as syncCategories returns it.
 */
open class Category {
    var id: Int? = null
    var title: String? = null
    var imageUrl: String? = null
    var restUrl: String? = null
    override fun toString(): String {
        return "Category(id=$id, title=$title, imageUrl=$imageUrl, restUrl=$restUrl)"
    }

    override fun equals(other: Any?): Boolean {
        // A null or non-Category argument makes the safe cast fail, and equals returns false.
        val category = other as? Category ?: return false
        return id == category.id && title == category.title && imageUrl == category.imageUrl && restUrl == category.restUrl
    }

    override fun hashCode(): Int {
        return Objects.hash(id, title, imageUrl, restUrl)
    }
}
