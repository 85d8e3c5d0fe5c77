/*
 * Holds one recipe record: nutrition values as strings, ingredient and category-id lists, image
 * names and flags, with equals and hashCode covering all eighteen fields alike.
 */
package hu.calreno.dkp.stub

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Date
import java.util.Objects

/**
 * isNew and isProd carry JsonProperty on the backing field, which fixes their JSON keys to those
 * exact names instead of a name derived from the is-prefixed accessor.
 */
open class Recipe (
    var calorie: String? = null,

    var carb: String? = null,

    var categories: ArrayList<Long>? = null,

    var cholesterol: String? = null,

    var createDate: Date? = null,

    var description: String? = null,

    var fat: String? = null,

    var fiber: String? = null,

    var id: Long? = null,

    var imageName: String? = null,

    var ingredients: ArrayList<Ingredient>? = null,

    @field:JsonProperty("isNew")
    var isNew: Boolean? = null,

    @field:JsonProperty("isProd")
    var isProd: Boolean? = null,

    var largeImageName: String? = null,

    var protein: String? = null,

    var restURL: String? = null,

    var sodium: String? = null,

    var title: String? = null
) {
    /**
     * Lists print through their elements' toString, and createDate prints through Date.toString,
     * so the output depends on the default time zone.
     */
    override fun toString(): String {
        return "Recipe(id=$id, title=$title, description=$description, ingredients=$ingredients" +
                ", categories=$categories, imageName=$imageName, largeImageName=$largeImageName" +
                ", calorie=$calorie, protein=$protein, fat=$fat, carb=$carb, fiber=$fiber" +
                ", cholesterol=$cholesterol, sodium=$sodium, restURL=$restURL, isProd=$isProd" +
                ", isNew=$isNew, createDate=$createDate)"
    }

    /**
     * Lists match only with equal elements in the same order, and dates match by millisecond
     * value. Nutrition strings must match exactly, so "100" and "100.0" differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Recipe) return false
        return id == other.id && title == other.title &&
                description == other.description && ingredients == other.ingredients &&
                categories == other.categories && imageName == other.imageName &&
                largeImageName == other.largeImageName && calorie == other.calorie &&
                protein == other.protein && fat == other.fat &&
                carb == other.carb && fiber == other.fiber &&
                cholesterol == other.cholesterol && sodium == other.sodium &&
                restURL == other.restURL && isProd == other.isProd &&
                isNew == other.isNew && createDate == other.createDate
    }

    /**
     * Hashes the same fields that equals compares, so equal recipes always share a hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, title, description, ingredients, categories, imageName, largeImageName, calorie,
                protein, fat, carb, fiber, cholesterol, sodium, restURL, isProd, isNew, createDate)
    }
}
