package hu.calreno.dkp.util

import android.app.Activity
import com.microsoft.appcenter.analytics.Analytics
import hu.calreno.dkp.enums.AnalyticsEventAction

/**
 * Sends events and screen views to AppCenter analytics. Without a started AppCenter the calls do
 * nothing.
 */
object AnalyticsHelper {

    fun trackEvent(eventName: String, action: AnalyticsEventAction, label: String) {
        Analytics.trackEvent(eventName, mapOf("action" to action.eventName, "label" to label))
    }

    fun trackScreen(screenName: String, activity: Activity) {
        Analytics.trackEvent(screenName, mapOf("screen" to activity.javaClass.simpleName))
    }
}
