/*
 * A ServiceRequest subtype that carries an id and a push token, and goes on the wire under the
 * name PushNotificaionReadRequest.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class PushNotificaionReadRequest (
    var id: String? = null,

    var pushToken: String? = null
) : ServiceRequest() {
    override fun toString(): String {
        return "PushNotificaionReadRequest(id=$id, pushToken=$pushToken)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PushNotificaionReadRequest) return false
        return super.equals(other) && id == other.id && pushToken == other.pushToken
    }

    override fun hashCode(): Int {
        // With both fields null, Objects.hash gives 961, and xor with the base hash 1 gives 960.
        return Objects.hash(id, pushToken) xor super.hashCode()
    }
}
