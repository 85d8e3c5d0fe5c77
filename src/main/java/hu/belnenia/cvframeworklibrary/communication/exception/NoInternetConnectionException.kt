package hu.belnenia.cvframeworklibrary.communication.exception

/**
 * The device has no network connection (faults NO_INTERNET_CONNECTION and
 * NO_INTERNET_CONNECTION_REQUEST).
 */
class NoInternetConnectionException : MobileAppException()
