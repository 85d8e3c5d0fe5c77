package hu.belnenia.cvframeworklibrary.utility

import android.util.Log

/**
 * Writes to logcat, which CvPresenter.createLogFile dumps into the exported log file.
 */
object CvLogger {
    private const val TAG = "CvLogger"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }
}
