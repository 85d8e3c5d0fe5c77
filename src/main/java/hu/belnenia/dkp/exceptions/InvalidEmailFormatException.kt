/*
 * Provides a MobileAppException subtype without any fields or overrides; its class is its only
 * information.
 */
package hu.belnenia.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class InvalidEmailFormatException : MobileAppException()
