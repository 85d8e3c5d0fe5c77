/*
 * A response that returns a User and an auth token on top of what ServiceResponse holds.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class RegisterResponse (
    var user: User? = null,

    var authToken: String? = null
) : ServiceResponse() {
    override fun toString(): String {
        return "RegisterResponse(user=$user, authToken=$authToken)"
    }

    /**
     * The inherited check and both of its own fields must match; user compares through User's own
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RegisterResponse) return false
        return super.equals(other) && user == other.user &&
                authToken == other.authToken
    }

    override fun hashCode(): Int {
        return Objects.hash(user, authToken) xor super.hashCode()
    }
}
