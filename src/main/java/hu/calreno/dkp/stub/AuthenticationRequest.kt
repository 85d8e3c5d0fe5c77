/*
 * Request carrying one auth token, layered on ServiceRequest for equality and hashing.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class AuthenticationRequest : ServiceRequest() {
    var authToken: String? = null
    override fun toString(): String {
        return "AuthenticationRequest(" +
                "authToken=" + authToken +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val authenticationRequest = other as? AuthenticationRequest ?: return false
        return super.equals(authenticationRequest) && authToken == authenticationRequest.authToken
    }

    /**
     * Combines the token's hash with the base hash by XOR: with a null token Objects.hash yields
     * 31, so the result is 31 xor super.hashCode().
     */
    override fun hashCode(): Int {
        return Objects.hash(authToken).xor(super.hashCode())
    }
}
