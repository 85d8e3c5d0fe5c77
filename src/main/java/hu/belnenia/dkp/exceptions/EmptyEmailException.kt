/*
 * Adds a MobileAppException subtype that carries no data, so callers catch it by type.
 */
package hu.belnenia.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class EmptyEmailException : MobileAppException()
