package hu.belnenia.cvframeworklibrary.repository

/**
 * Marker of the app's repositories.
 */
interface ICvRepository
