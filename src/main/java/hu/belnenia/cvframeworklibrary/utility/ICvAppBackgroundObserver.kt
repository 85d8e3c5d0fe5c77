/*
 * CvLifecycleObserver calls this when its last started activity stops, rotations excepted.
 */
package hu.belnenia.cvframeworklibrary.utility

interface ICvAppBackgroundObserver {
    fun onMoveToBackground()
}
