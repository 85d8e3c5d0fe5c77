/*
 * Holds ten nullable user fields. equals compares all of them and hashCode hashes all of them.
 * Unlike the request classes, it extends nothing and consults no parent state.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

/**
 * The signed-in user as login, register, autologin and modifyUser return it. gender is read by its
 * constant name.
 */
open class User {
    var userid: String? = null
    var externalUserId: String? = null
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: Gender? = null
    /**
     * This is a Date, so equality follows Date.equals, which compares the millisecond time value.
     */
    var birthDate: Date? = null
    var phone: String? = null
    var address: String? = null
    var newsletterAllowed: Boolean? = null
    override fun toString(): String {
        return "User(userid=$userid, externalUserId=$externalUserId, email=$email, firstName=$firstName, lastName=$lastName, gender=$gender, birthDate=$birthDate, phone=$phone, address=$address, newsletterAllowed=$newsletterAllowed)"
    }

    override fun equals(other: Any?): Boolean {
        // A null or non-User argument gives false; an instance of a subclass with equal fields
        // counts as equal.
        val user = other as? User ?: return false
        return userid == user.userid && externalUserId == user.externalUserId && email == user.email && firstName == user.firstName && lastName == user.lastName && gender == user.gender && birthDate == user.birthDate && phone == user.phone && address == user.address && newsletterAllowed == user.newsletterAllowed
    }

    override fun hashCode(): Int {
        return Objects.hash(userid, externalUserId, email, firstName, lastName, gender, birthDate, phone, address, newsletterAllowed)
    }
}
