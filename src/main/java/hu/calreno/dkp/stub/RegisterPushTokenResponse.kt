/*
 * A response with no fields of its own; equals checks the type first, then relies on
 * ServiceResponse, whose hash it returns.
 */
package hu.calreno.dkp.stub

open class RegisterPushTokenResponse : ServiceResponse() {
    override fun equals(other: Any?): Boolean {
        return other is RegisterPushTokenResponse && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "RegisterPushTokenResponse()"
    }
}
