/*
 * Adds email, password and the newsletter choice to ServiceRequest. toString omits the password;
 * equals and hashCode include it.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class RegisterRequest : ServiceRequest() {
    var email: String? = null
    var password: String? = null
    var newsletterAllowed: Boolean? = null
    override fun toString(): String {
        return "RegisterRequest(" +
                "email=" + email +
                ", newsletterAllowed=" + newsletterAllowed +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val registerRequest = other as? RegisterRequest ?: return false
        // The parent's equality must hold as well as all three fields; a null field equals only
        // null.
        return super.equals(registerRequest) && email == registerRequest.email && password == registerRequest.password && newsletterAllowed == registerRequest.newsletterAllowed
    }

    override fun hashCode(): Int {
        // XOR with super.hashCode() mixes ServiceRequest's hash into the hash of the three fields.
        return Objects.hash(email, password, newsletterAllowed).xor(super.hashCode())
    }
}
