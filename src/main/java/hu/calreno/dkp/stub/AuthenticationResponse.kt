/*
 * Response holding the authenticated User and a token; equals requires ServiceResponse's equality
 * plus both fields matching.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class AuthenticationResponse : ServiceResponse() {
    var user: User? = null
    var authToken: String? = null
    override fun toString(): String {
        return "AuthenticationResponse(" +
                "user=" + user +
                ", authToken=" + authToken +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val authenticationResponse = other as? AuthenticationResponse ?: return false
        return super.equals(authenticationResponse) && user == authenticationResponse.user && authToken == authenticationResponse.authToken
    }

    /**
     * With user and authToken both null, Objects.hash gives 961 (31*31), which is then XORed with
     * the base hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(user, authToken).xor(super.hashCode())
    }
}
