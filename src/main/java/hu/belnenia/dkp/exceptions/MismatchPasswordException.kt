/*
 * Adds one more MobileAppException subtype with no state, built through the superclass's
 * no-argument constructor.
 */
package hu.belnenia.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class MismatchPasswordException : MobileAppException()
