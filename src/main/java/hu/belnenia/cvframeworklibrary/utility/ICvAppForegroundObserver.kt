/*
 * CvLifecycleObserver calls this when an activity resumes after a background event.
 */
package hu.belnenia.cvframeworklibrary.utility

interface ICvAppForegroundObserver {
    fun onMoveToForeground()
}
