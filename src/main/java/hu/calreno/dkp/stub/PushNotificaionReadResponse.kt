/*
 * A response with no fields of its own; equals checks the type, then defers to ServiceResponse,
 * whose hash it reuses.
 */
package hu.calreno.dkp.stub

open class PushNotificaionReadResponse : ServiceResponse() {
    override fun equals(other: Any?): Boolean {
        return other is PushNotificaionReadResponse && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "PushNotificaionReadResponse()"
    }
}
