/*
 * Wraps an optional list of PharmacyInfo entries; two containers are equal only when both lists
 * hold equal entries in the same order.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class PharmacyContainer (
    var patikak: ArrayList<PharmacyInfo>? = null
) {
    override fun toString(): String {
        return "PharmacyContainer(patikak=$patikak)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PharmacyContainer) return false
        return patikak == other.patikak
    }

    override fun hashCode(): Int {
        return Objects.hash(patikak)
    }
}
