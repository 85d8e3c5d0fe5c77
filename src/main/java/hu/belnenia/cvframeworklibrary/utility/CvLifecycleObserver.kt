package hu.belnenia.cvframeworklibrary.utility

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities (CvApplication registers it) and tells the registered observers
 * when the whole app comes to the foreground or goes to the background. Activities register in
 * onResume, so the foreground event is sent when the first activity resumes after the app was
 * in the background, unless an activity was created since (a new start: CvActivity.onResume attaches
 * it); the background event when the last started activity stops.
 */
class CvLifecycleObserver : Application.ActivityLifecycleCallbacks {
    private val foregroundObservers = LinkedHashSet<ICvAppForegroundObserver>()
    private val backgroundObservers = LinkedHashSet<ICvAppBackgroundObserver>()
    private var lastOpened: WeakReference<Activity>? = null
    private var startedActivities = 0
    private var isInBackground = false

    @get:JvmName("lastOpenedActivityValue")
    val lastOpenedActivity: Activity?
        get() = getLastOpenedActivity()

    fun getLastOpenedActivity(): Activity? = lastOpened?.get()

    fun setLastOpenedActivity(activity: Activity) {
        lastOpened = WeakReference(activity)
    }

    fun registerForAppForegroundEvent(observer: ICvAppForegroundObserver) {
        foregroundObservers.add(observer)
    }

    fun registerForAppBackgroundEvent(observer: ICvAppBackgroundObserver) {
        backgroundObservers.add(observer)
    }

    fun unregisterFromAppForegroundEvent(observer: ICvAppForegroundObserver) {
        foregroundObservers.remove(observer)
    }

    fun unregisterFromAppBackgroundEvent(observer: ICvAppBackgroundObserver) {
        backgroundObservers.remove(observer)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityResumed(activity: Activity) {
        if (isInBackground) {
            isInBackground = false
            ArrayList(foregroundObservers).forEach { it.onMoveToForeground() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        // A rotation stops and restarts the activity; the app stays in the foreground.
        if (startedActivities == 0 && !activity.isChangingConfigurations) {
            isInBackground = true
            ArrayList(backgroundObservers).forEach { it.onMoveToBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A screen created while the app was in the background is a new start, not a return.
        isInBackground = false
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
