/*
 * Holds an ingredient identified by its name alone. Ingredients with equal names, or both null,
 * are equal and hash alike.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class Ingredient (
    var name: String? = null
) {
    override fun toString(): String {
        return "Ingredient(name=$name)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Ingredient) return false
        return name == other.name
    }

    override fun hashCode(): Int {
        return Objects.hash(name)
    }
}
