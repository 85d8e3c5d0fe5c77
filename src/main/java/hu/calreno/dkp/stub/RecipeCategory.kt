/*
 * Holds one recipe category; all seven fields take part in equality, hashing and the text form.
 */
package hu.calreno.dkp.stub

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Date
import java.util.Objects

/**
 * The field-level JsonProperty keeps the JSON key for isProd as isProd.
 */
open class RecipeCategory (
    var createDate: Date? = null,

    var iconURL: String? = null,

    var id: Long? = null,

    var imageName: String? = null,

    @field:JsonProperty("isProd")
    var isProd: Boolean? = null,

    var restURL: String? = null,

    var title: String? = null
) {
    override fun toString(): String {
        return "RecipeCategory(id=$id, title=$title, imageName=$imageName, restURL=$restURL" +
                ", iconURL=$iconURL, isProd=$isProd, createDate=$createDate)"
    }

    /**
     * createDate compares by millisecond value, and a null field equals only null.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RecipeCategory) return false
        return id == other.id && title == other.title &&
                imageName == other.imageName && restURL == other.restURL &&
                iconURL == other.iconURL && isProd == other.isProd &&
                createDate == other.createDate
    }

    /**
     * Uses the fields that equals compares, so equal categories land on one hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, title, imageName, restURL, iconURL, isProd, createDate)
    }
}
