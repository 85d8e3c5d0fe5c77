/*
 * Mutable article record with nullable fields and a Jackson annotation on one of them, giving
 * value equality over its ten fields.
 */
package hu.calreno.dkp.stub

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date
import java.util.Objects

open class Article {
    var id: Int? = null
    var categoryId: Int? = null
    var title: String? = null
    var summary: String? = null
    var text: String? = null
    var imageUrlSmall: String? = null
    var imageUrlLarge: String? = null
    var restUrl: String? = null

    /**
     * Pins the JSON key to isNew, since bean naming for an is-prefixed Boolean accessor could
     * otherwise yield a different key.
     */
    @JsonProperty("isNew")
    var isNew: Boolean? = null
    var articleDate: Date? = null
    override fun toString(): String {
        return "Article(id=$id, categoryId=$categoryId, title=$title, summary=$summary, text=$text, imageUrlSmall=$imageUrlSmall, imageUrlLarge=$imageUrlLarge, restUrl=$restUrl, isNew=$isNew, articleDate=$articleDate)"
    }

    /**
     * Dates compare by Date.equals, so two articles differing only by one millisecond in
     * articleDate are unequal.
     */
    override fun equals(other: Any?): Boolean {
        val article = other as? Article ?: return false
        return id == article.id && categoryId == article.categoryId && title == article.title && summary == article.summary && text == article.text && imageUrlSmall == article.imageUrlSmall && imageUrlLarge == article.imageUrlLarge && restUrl == article.restUrl && isNew == article.isNew && articleDate == article.articleDate
    }

    override fun hashCode(): Int {
        return Objects.hash(id, categoryId, title, summary, text, imageUrlSmall, imageUrlLarge, restUrl, isNew, articleDate)
    }
}
