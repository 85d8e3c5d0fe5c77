/*
 * Field-less response type whose equality and hash rest wholly on ServiceResponse, with a type
 * check added in equals.
 */
package hu.calreno.dkp.stub

open class AcceptConsentResponse : ServiceResponse() {
    override fun equals(other: Any?): Boolean {
        return other is AcceptConsentResponse && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "AcceptConsentResponse()"
    }
}
