/*
 * Base presenter that holds at most one attached screen and forwards EventBus loader and exception
 * events to it. It can also dump logcat and stored identifiers into a file for the screen to send.
 * attachScreen stores the screen, registers on the EventBus and may run configureScreen to show
 * queued messages. detachScreen clears the screen and unregisters. Koin injects the dependencies
 * lazily, so each one resolves on first use.
 */
package hu.belnenia.cvframeworklibrary.presentation.base

import android.content.Context
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException
import hu.belnenia.cvframeworklibrary.CvApplication
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.cvframeworklibrary.utility.FileHelper
import java.io.File
import java.util.Date
import java.util.concurrent.ExecutorService
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class CvPresenter : ICvPresenter, KoinComponent {
    private val preferences by inject<IPreferences>()
    protected val eventBus: EventBus by inject()
    protected val context: Context by inject()
    /**
     * The JVM getter is renamed so it does not clash with the explicit getExecutor function below;
     * the same holds for screen and getScreen.
     */
    @get:JvmName("executorValue")
    val executor: ExecutorService by inject()
    protected val networkHelper: CvNetworkHelper by inject()

    @get:JvmName("screenValue") @set:JvmName("screenValue")
    var screen: ICvScreen? = null
    // Subclasses call these getter forms as well as the properties.
    fun getExecutor() = executor
    fun getScreen() = screen
    override
    var messageToShowInDialog: String? = null
    override
    var messageToShowInSnackbar: String? = null


    /**
     * True only when a screen is attached and, for a CvActivity, its isNeedToReAttachScreen is set;
     * with no screen the result is false.
     */
    private fun isNeedToReAttachScreen():Boolean{
        // A screen that is not a CvActivity does not block reattaching, so it counts as allowed.
        val isReAttachAllowedByScreen =
            (screen as? CvActivity)?.isNeedToReAttachScreen ?: true

        return screen != null && isReAttachAllowedByScreen
    }

    override fun backButtonLongClicked() {
        // Log files are only produced in debug builds; in other builds the long click does
        // nothing.
        if (CvApplication.buildTypeIsDebug) {
            screen?.sendLogs(createLogFile())
        }
    }

    fun createLogFile(): File {

        // For an app id a.b.c the name becomes a_b_c_logs_ followed by the current epoch
        // milliseconds and .txt.
        val fileName = CvApplication.appId.replace(".", "_") + "_logs_" + Date().time + ".txt"
        // The non-null assertion throws if FileHelper.getAppDataPath returns null.
        val file: File = FileHelper.getAppDataPath(context)?.let {
            FileHelper.create(fileName, it, "CVApplicationLogs")
        }!!
        // dumps the logcat output into the file
        Runtime.getRuntime().exec("logcat -f ${file.absolutePath}")

        // Header lines are built from preference values and CvApplication device details, then
        // written to the same file through FileHelper.write.
        var infoString: String = "Bearer: ${preferences.getString("JWT_TOKEN")}\n"
        infoString += "Push token: ${preferences.getString("PUSH_TOKEN")}\n"
        infoString += "Device ID: ${preferences.getString("DEVICE_ID")}\n"
        infoString += "Device model: ${CvApplication.deviceModel}\n"
        infoString += "OS version: ${CvApplication.osVersion}\n"
        infoString += "App version: ${CvApplication.appVersion}\n"

        FileHelper.write(infoString, file, true)
        return file
    }

    /**
     * EventBus calls these onEventMainThread handlers on the main thread only while the presenter
     * is registered, which attachScreen does; with no screen they do nothing.
     */
    fun onEventMainThread(event: EventShowLoader) {
        screen?.showLoader(hideOnlyByForce = event.hideOnlyByForce)
    }

    fun onEventMainThread(event: EventHideLoader) {
        screen?.hideLoader(event.hideByForce)
    }

    open fun onEventMainThread(exp: MobileAppException) {
        // Only this fault code is handled; any other fault is ignored unless a subclass overrides
        // the method.
        when (exp.fault) {
            "NOT_SUPPORTED_VERSION" -> screen?.showDeprecatedVersionDialog()
        }
    }

    override fun attachScreen(cvScreen: ICvScreen, isAppCameFromBackground: Boolean) {
        // An already attached screen is kept; a second attach does not replace it but still
        // reaches the reattach and internet checks below.
        if (this.screen == null) {
            this.screen = cvScreen
            CvLogger.log("attachScreen: ${this.screen!!::class.java.simpleName}")
            try {
                if (!eventBus.isRegistered(this)) {
                    eventBus.register(this)
                }
            } catch (exp: EventBusException) {
            }
        }

        if (isNeedToReAttachScreen()) {
            configureScreen()
        }

        if (isAppCameFromBackground) {
            networkHelper.checkInternet()
        }
    }

    /**
     * Each pending message is shown once and then set to null, so a later reattach does not show
     * it again.
     */
    protected open fun configureScreen() {
        messageToShowInSnackbar?.let {
            this.screen!!.showMessage(it)
            messageToShowInSnackbar = null
        }

        messageToShowInDialog?.let {
            screen?.showOkDialog(message = it)
            messageToShowInDialog = null
        }
    }

    override fun detachScreen() {
        CvLogger.log("detachScreen: ${screen?.let { it::class.java.simpleName }}")
        // The screen is cleared before unregistering; after this the presenter receives no events
        // until the next attachScreen.
        screen = null
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }
}
