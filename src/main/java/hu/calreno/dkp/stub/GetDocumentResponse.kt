/*
 * Response wrapping one Document, equal only when the base response and the nested Document,
 * compared field by field, match.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class GetDocumentResponse : ServiceResponse() {
    var document: Document? = null
    override fun toString(): String {
        return "GetDocumentResponse(document=$document)"
    }

    override fun equals(other: Any?): Boolean {
        val getDocumentResponse = other as? GetDocumentResponse ?: return false
        return super.equals(getDocumentResponse) && document == getDocumentResponse.document
    }

    /**
     * A null document hashes to 31 before the XOR with the base hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(document).xor(super.hashCode())
    }
}
