package hu.calreno.dkp.stub

/**
 * Adds no fields, so equality and hash come entirely from ServiceRequest.
 */
open class GetConsentRequest : ServiceRequest() {
    override fun equals(other: Any?): Boolean {
        return super.equals(other as GetConsentRequest)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "GetConsentRequest()"
    }
}
