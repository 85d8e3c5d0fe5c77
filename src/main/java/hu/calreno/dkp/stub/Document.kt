/*
 * Mutable document record with id, title, body and creation date; two documents are equal only
 * when all four fields match.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class Document {
    var id: String? = null
    var title: String? = null
    var body: String? = null
    var createdDate: Date? = null
    override fun toString(): String {
        return "Document(id=$id, title=$title, body=$body, createdDate=$createdDate)"
    }

    override fun equals(other: Any?): Boolean {
        val document = other as? Document ?: return false
        return id == document.id && title == document.title && body == document.body && createdDate == document.createdDate
    }

    /**
     * Hashes the same four fields that equals compares, in the same order.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, title, body, createdDate)
    }
}
