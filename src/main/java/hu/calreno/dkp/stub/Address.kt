/*
 * Holds the parts of an address. Equality and hash cover all five fields, so two addresses with
 * the same parts compare equal and hash alike.
 */
package hu.calreno.dkp.stub

import java.util.Objects

/**
 * A pharmacy's address, with the parts PharmacyInfo carries.
 */
open class Address (
    var postcode: String? = null,

    var city: String? = null,

    var street: String? = null,

    var latitude: Double? = null,

    var longitude: Double? = null
) {
    override fun toString(): String {
        return "Address(postcode=$postcode, city=$city, street=$street, latitude=$latitude, longitude=$longitude)"
    }

    override fun equals(other: Any?): Boolean {
        // Any Address subclass passes this check; null and other types give false.
        if (other !is Address) return false
        // Coordinates compare by boxed value, and a null coordinate equals only null.
        return postcode == other.postcode && city == other.city && street == other.street &&
                Objects.equals(latitude, other.latitude) && Objects.equals(longitude, other.longitude)
    }

    override fun hashCode(): Int {
        return Objects.hash(postcode, city, street, latitude, longitude)
    }
}
