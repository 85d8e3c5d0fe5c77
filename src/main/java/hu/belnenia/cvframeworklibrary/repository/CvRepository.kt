package hu.belnenia.cvframeworklibrary.repository

import android.content.Context
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Base of the database repositories. Called from the executor's threads, never the main thread.
 */
abstract class CvRepository : ICvRepository, KoinComponent {
    protected val context: Context by inject()

    /**
     * Runs the query at once; a failure is logged and gives null.
     */
    protected fun <T> execute(query: () -> T): T? {
        return try {
            query()
        } catch (e: Exception) {
            CvLogger.log(e)
            null
        }
    }
}
