package hu.belnenia.cvframeworklibrary.interactor

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException

/**
 * Builds the exception of a failed backend call from its fault: the no-internet and the
 * unauthorized (401) faults get their own types, every other fault a plain MobileAppException.
 */
class BackendExceptionBuilder {
    fun build(fault: String, message: String = "", isInlineError: Boolean = false): MobileAppException {
        return when (fault) {
            "NO_INTERNET_CONNECTION", "NO_INTERNET_CONNECTION_REQUEST" -> NoInternetConnectionException()
            "401", "UNAUTHORIZED" -> UnauthorizedException()
            else -> MobileAppException()
        }.apply {
            this.fault = fault
            userMessage = message
            isInputFieldInlineError = isInlineError
        }
    }
}
