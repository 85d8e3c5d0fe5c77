package hu.belnenia.cvframeworklibrary

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import hu.belnenia.cvframeworklibrary.repository.Preferences
import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Base of the app's Application: fills the static app info, sets the language preferences,
 * starts Koin with the framework's and the app's modules, follows the activities and starts
 * AppCenter analytics.
 */
abstract class CvApplication : Application() {
    abstract val applicationModules: IApplicationModule
    abstract val systemInfo: SystemInfo
    abstract val appSecretForAppCenter: String

    data class SystemInfo(val release: Boolean, val deviceName: String, val osVersion: String, val packageName: String)

    override fun onCreate() {
        super.onCreate()
        val info = systemInfo
        appId = info.packageName
        buildTypeIsDebug = !info.release
        deviceModel = info.deviceName
        osVersion = info.osVersion
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: appVersion

        LanguageHelper.preferences = getSharedPreferences(Preferences.PREF_FILE, Context.MODE_PRIVATE)

        val appModule = applicationModules
        CvAppModule.threadPoolSize = appModule.threadPoolSize
        // No Koin logger: the INFO logger of Koin 2.1 crashes on this Kotlin version.
        startKoin {
            androidContext(this@CvApplication)
            modules(listOf(CvAppModule.modules, appModule.modules))
        }

        registerActivityLifecycleCallbacks(get<CvLifecycleObserver>())

        // Analytics is optional: a refused or unreachable service must not stop the app.
        try {
            AppCenter.start(this, appSecretForAppCenter, Analytics::class.java)
        } catch (e: Exception) {
            CvLogger.log(e)
        }
    }

    /**
     * Reports a lost connection on the EventBus as a NoInternetConnectionException.
     */
    protected fun startNetworkObserving() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                get<CvNetworkHelper>().checkInternet()
            }
        })
    }

    companion object {
        var appId: String = ""
        var buildTypeIsDebug: Boolean = true
        var deviceModel: String = ""
        var osVersion: String = ""
        var appVersion: String = "1.0"
        var defaultDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        var analyticsEventLogName: String = "BACKEND_CALL"
    }
}
