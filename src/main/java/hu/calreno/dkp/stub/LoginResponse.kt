/*
 * Login result with the User and auth token; it has the same shape and equality rules as
 * AuthenticationResponse but is a distinct type, so the two never compare equal.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class LoginResponse : ServiceResponse() {
    var user: User? = null
    var authToken: String? = null
    override fun toString(): String {
        return "LoginResponse(" +
                "user=" + user +
                ", authToken=" + authToken +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val loginResponse = other as? LoginResponse ?: return false
        return super.equals(loginResponse) && user == loginResponse.user && authToken == loginResponse.authToken
    }

    /**
     * XORs the user and token hash with the base hash, which gives 961 before the XOR when both
     * are null.
     */
    override fun hashCode(): Int {
        return Objects.hash(user, authToken).xor(super.hashCode())
    }
}
