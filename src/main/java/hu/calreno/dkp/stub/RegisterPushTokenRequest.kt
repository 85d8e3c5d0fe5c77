/*
 * A ServiceRequest subtype that carries a single token, typed on the wire as
 * RegisterPushTokenRequest.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class RegisterPushTokenRequest (
    var token: String? = null
) : ServiceRequest() {
    override fun toString(): String {
        return "RegisterPushTokenRequest(token=$token)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RegisterPushTokenRequest) return false
        return super.equals(other) && token == other.token
    }

    override fun hashCode(): Int {
        // A null token gives Objects.hash 31, and xor with the base hash 1 gives 30.
        return Objects.hash(token) xor super.hashCode()
    }
}
