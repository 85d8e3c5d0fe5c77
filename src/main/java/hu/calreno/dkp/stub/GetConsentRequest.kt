/*
 * Field-less request type whose equality and hash rest wholly on ServiceRequest, with a type check
 * added in equals.
 */
package hu.calreno.dkp.stub

open class GetConsentRequest : ServiceRequest() {
    override fun equals(other: Any?): Boolean {
        return other is GetConsentRequest && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "GetConsentRequest()"
    }
}
