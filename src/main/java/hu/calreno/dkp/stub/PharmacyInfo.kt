package hu.calreno.dkp.stub

import java.util.Objects

open class PharmacyInfo (
    var cim: String? = null,

    var email: String? = null,

    var fax: String? = null,

    var id: String? = null,

    var iranyitoszam: String? = null,

    var latitude: Double? = null,

    var leiras: String? = null,

    var longitude: Double? = null,

    var nyitvatartas: String? = null,

    var tel: String? = null,

    var title: String? = null,

    var varos: String? = null,

    var web: String? = null
) {
    override fun toString(): String {
        return "PharmacyInfo(id=$id, title=$title, iranyitoszam=$iranyitoszam, varos=$varos" +
                ", nyitvatartas=$nyitvatartas, leiras=$leiras, latitude=$latitude, longitude=$longitude" +
                ", cim=$cim, fax=$fax, tel=$tel, web=$web, email=$email)"
    }

    /**
     * Every field takes part, so entries with the same id but any other differing value are
     * unequal. Anything but a PharmacyInfo, null included, is unequal too.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PharmacyInfo) return false
        // Objects.equals keeps boxed equality for the coordinates (NaN and -0.0 included)
        return id == other.id && title == other.title &&
                iranyitoszam == other.iranyitoszam && varos == other.varos &&
                nyitvatartas == other.nyitvatartas && leiras == other.leiras &&
                Objects.equals(latitude, other.latitude) && Objects.equals(longitude, other.longitude) &&
                cim == other.cim && fax == other.fax && tel == other.tel &&
                web == other.web && email == other.email
    }

    /**
     * Hashes exactly the fields that equals compares, so add or remove fields in both places
     * together.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, title, iranyitoszam, varos, nyitvatartas, leiras, latitude, longitude, cim, fax, tel,
                web, email)
    }
}
