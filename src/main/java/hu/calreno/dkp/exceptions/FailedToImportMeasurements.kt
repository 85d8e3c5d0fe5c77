package hu.calreno.dkp.exceptions

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException

/**
 * Hiba: Nem sikerült a mérések alkalmazásba importálása.
 */
class FailedToImportMeasurements : MobileAppException()
