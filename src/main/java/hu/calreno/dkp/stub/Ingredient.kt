package hu.calreno.dkp.stub

import java.util.Objects

open class Ingredient (
    var name: String? = null
) {
    override fun toString(): String {
        return "Ingredient(name=$name)"
    }

    override fun equals(other: Any?): Boolean {
        other as Ingredient
        return name == other.name
    }

    override fun hashCode(): Int {
        return Objects.hash(name)
    }
}
