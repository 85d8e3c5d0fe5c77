/*
 * Declares a MobileAppException subtype with no fields, recognised only by its class.
 */
package hu.belnenia.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class EmptyConfirmPasswordException : MobileAppException()
