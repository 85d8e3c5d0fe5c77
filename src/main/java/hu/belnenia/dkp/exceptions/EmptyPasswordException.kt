/*
 * Defines an empty MobileAppException subclass, built through the superclass's no-argument
 * constructor.
 */
package hu.belnenia.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

class EmptyPasswordException : MobileAppException()
