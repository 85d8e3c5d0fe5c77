package hu.belnenia.cvframeworklibrary.communication.exception

/**
 * The backend refused the call as unauthorized (HTTP 401).
 */
class UnauthorizedException : MobileAppException()
