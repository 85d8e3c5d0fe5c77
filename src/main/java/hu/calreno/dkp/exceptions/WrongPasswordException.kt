/*
 * Error: a MobileAppException subtype with no extra state, recognised by type.
 */
package hu.calreno.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class WrongPasswordException : MobileAppException()
