package hu.calreno.dkp.stub

import java.util.Objects

/**
 * Same keys as the "request" form field BackendService.modifyProfile sends.
 */
open class ModifyUserRequest : ServiceRequest() {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    /**
     * gender is the Gender type, but birthDate is a plain string here, while User keeps it as a
     * Date.
     */
    var gender: Gender? = null
    var birthDate: String? = null
    var address: String? = null
    var phone: String? = null
    var newsletterAllowed: Boolean? = null
    override fun toString(): String {
        return "ModifyUserRequest(firstName=$firstName, lastName=$lastName, email=$email, gender=$gender, birthDate=$birthDate, address=$address, phone=$phone, newsletterAllowed=$newsletterAllowed)"
    }

    override fun equals(other: Any?): Boolean {
        val modifyUserRequest = other as? ModifyUserRequest ?: return false
        // The parent's equals runs first on the same object, so ServiceRequest's state must match
        // as well as all eight fields here.
        return super.equals(modifyUserRequest) && firstName == modifyUserRequest.firstName && lastName == modifyUserRequest.lastName && email == modifyUserRequest.email && gender == modifyUserRequest.gender && birthDate == modifyUserRequest.birthDate && address == modifyUserRequest.address && phone == modifyUserRequest.phone && newsletterAllowed == modifyUserRequest.newsletterAllowed
    }

    override fun hashCode(): Int {
        // The hash of the eight fields is XORed with ServiceRequest's hash. Objects that are equal
        // here therefore also hash alike, provided the parent's hashCode agrees with its equals.
        return Objects.hash(firstName, lastName, email, gender, birthDate, address, phone, newsletterAllowed).xor(super.hashCode())
    }
}
