/*
 * Consent answer holding whether to show consent and the consent HTML; equality adds both fields
 * to ServiceResponse's check.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class GetConsentResponse : ServiceResponse() {
    var consentToShow: Boolean? = null
    var consentHtml: String? = null
    override fun toString(): String {
        return "GetConsentResponse(" +
                "consentToShow=" + consentToShow +
                ", consentHtml=" + consentHtml +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val getConsentResponse = other as? GetConsentResponse ?: return false
        return super.equals(getConsentResponse) && consentToShow == getConsentResponse.consentToShow && consentHtml == getConsentResponse.consentHtml
    }

    /**
     * XORs the two-field hash with the base hash; with both fields null, Objects.hash gives 961
     * before the XOR.
     */
    override fun hashCode(): Int {
        return Objects.hash(consentToShow, consentHtml).xor(super.hashCode())
    }
}
