/*
 * Reports whether the active network is connected, and checkInternet turns a missing connection
 * into a NoInternetConnectionException posted on the EventBus. CvApplication's lost-network
 * callback calls checkInternet. Context and EventBus come lazily from Koin, so Koin must be
 * started first.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.content.Context
import android.net.ConnectivityManager
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import org.koin.core.KoinComponent
import org.koin.core.inject

class CvNetworkHelper : KoinComponent {
    private val context: Context by inject()
    private val eventBus: EventBus by inject()

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // A missing service or no active network counts as offline.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Without a connection a NoInternetConnectionException is posted on the EventBus for the
     * presenters to show.
     */
    fun checkInternet() {
        if (!isNetworkAvailable()) {
            eventBus.post(NoInternetConnectionException().apply { fault = "NO_INTERNET_CONNECTION" })
        }
    }
}
