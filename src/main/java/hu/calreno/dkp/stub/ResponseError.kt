/*
 * Describes a failed call: an error type string, a user message and an optional HTTP status code.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class ResponseError (
    var errorType: String? = null,

    var userMessage: String? = null,

    var httpErrorCode: Int? = null
) {
    override fun toString(): String {
        return "ResponseError(errorType=$errorType, userMessage=$userMessage, httpErrorCode=$httpErrorCode)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ResponseError) return false
        return errorType == other.errorType && userMessage == other.userMessage &&
                httpErrorCode == other.httpErrorCode
    }

    /**
     * Uses the three fields that equals compares; a missing httpErrorCode adds 0, the same as a
     * code of 0.
     */
    override fun hashCode(): Int {
        return Objects.hash(errorType, userMessage, httpErrorCode)
    }
}
