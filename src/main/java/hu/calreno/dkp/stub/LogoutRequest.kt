package hu.calreno.dkp.stub

/**
 * Adds no fields, so equality and hash come entirely from ServiceRequest.
 */
open class LogoutRequest : ServiceRequest() {
    override fun equals(other: Any?): Boolean {
        return super.equals(other as LogoutRequest)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "LogoutRequest()"
    }
}
