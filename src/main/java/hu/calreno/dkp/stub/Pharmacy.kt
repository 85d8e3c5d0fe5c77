/*
 * Mutable pharmacy record with nullable contact details and an Address, compared and hashed over
 * all nine fields.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class Pharmacy {
    var pharmacyId: String? = null
    var name: String? = null
    var desc: String? = null
    var openingHours: String? = null
    var address: Address? = null
    var phone: String? = null
    var fax: String? = null
    var webUrl: String? = null
    var email: String? = null
    override fun toString(): String {
        return "Pharmacy(pharmacyId=$pharmacyId, name=$name, desc=$desc, openingHours=$openingHours, address=$address, phone=$phone, fax=$fax, webUrl=$webUrl, email=$email)"
    }

    /**
     * address is compared with Address's own equals, so that class's rules decide this field,
     * while the text fields compare case-sensitively.
     */
    override fun equals(other: Any?): Boolean {
        val pharmacy = other as? Pharmacy ?: return false
        return pharmacyId == pharmacy.pharmacyId && name == pharmacy.name && desc == pharmacy.desc && openingHours == pharmacy.openingHours && address == pharmacy.address && phone == pharmacy.phone && fax == pharmacy.fax && webUrl == pharmacy.webUrl && email == pharmacy.email
    }

    override fun hashCode(): Int {
        return Objects.hash(pharmacyId, name, desc, openingHours, address, phone, fax, webUrl, email)
    }
}
