/*
 * Request asking for one document by its string id, compared by the base request plus that id.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class GetDocumentRequest : ServiceRequest() {
    var id: String? = null
    override fun toString(): String {
        return "GetDocumentRequest(id=$id)"
    }

    override fun equals(other: Any?): Boolean {
        val getDocumentRequest = other as? GetDocumentRequest ?: return false
        return super.equals(getDocumentRequest) && id == getDocumentRequest.id
    }

    /**
     * A null id contributes 31 from Objects.hash before the XOR with the base hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(id).xor(super.hashCode())
    }
}
