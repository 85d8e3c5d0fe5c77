/*
 * Adds email and password to ServiceRequest's fields. toString prints only the email, while equals
 * and hashCode also include the password and the parent's state.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class LoginRequest : ServiceRequest() {
    var email: String? = null
    var password: String? = null
    override fun toString(): String {
        return "LoginRequest(" +
                "email=" + email +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val loginRequest = other as? LoginRequest ?: return false
        return super.equals(loginRequest) && email == loginRequest.email && password == loginRequest.password
    }

    override fun hashCode(): Int {
        return Objects.hash(email, password).xor(super.hashCode())
    }
}
