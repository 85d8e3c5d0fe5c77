package hu.belnenia.cvframeworklibrary.utility

/**
 * Bound in CvAppModule; the app uses none of its members yet.
 */
class BitmapHelper
