/*
 * Declares a field-less MobileAppException subclass that a handler can tell apart only by type.
 */
package hu.belnenia.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class InvalidPasswordException : MobileAppException()
