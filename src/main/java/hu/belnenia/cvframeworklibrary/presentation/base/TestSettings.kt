package hu.belnenia.cvframeworklibrary.presentation.base

/**
 * Set by UI tests before a screen starts; CvActivity.isInUITestMode reads it.
 */
object TestSettings {
    var isInUITestModel = false
}
