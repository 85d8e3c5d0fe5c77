/*
 * Runs the splash screen's login check and picks the screen to open once it ends. configureScreen
 * shows a loader, notes the start time and starts automatic login on the executor. Meanwhile, push
 * and deep link data from the activity is stored on the auth interactor or in this presenter. When
 * the auth-finished event arrives on the main thread, the result is delayed until the splash has
 * been visible for at least TIMEOUT milliseconds. endAuthFlow then chooses between data handling,
 * onboarding and the stored or default target, and clears the stored target.
 */
package hu.calreno.dkp.presentation.splash

import android.net.Uri
import android.os.Handler
import hu.calreno.dkp.enums.DeepLinkType
import hu.calreno.dkp.enums.MenuGroupItem
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.model.DeeplinkModel
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import java.util.Calendar
import org.koin.core.inject

class SplashPresenter : BasePresenter(), ISplashPresenter {

    // minimum time in milliseconds the splash screen stays visible
    private val TIMEOUT = 2000

    private val menuPresenter by inject<IMenuPresenter>()

    /**
     * Set in configureScreen; the minimum display time is measured from this value.
     */
    private var authFlowStartTime: Long = 0

    /**
     * Push target and extras, read by endAuthFlow and then reset to null.
     */
    private var screenToNavigate: Class<Any>? = null
    private var screenToNavigateExtras: Array<Pair<String, String>>? = null

    override fun getLastSelectedMenuGroup(): MenuGroupItem? {
        return lastSelectedMenuGroup
    }
    /**
     * Writes the group both to the menu presenter and to the local copy that
     * getLastSelectedMenuGroup returns.
     */
    override fun setLastSelectedMenuGroup(value: MenuGroupItem) {
        menuPresenter.lastSelectedMenuGroup = value
        lastSelectedMenuGroup = value
    }
    private var lastSelectedMenuGroup: MenuGroupItem? = null

    override fun configureScreen() {
        super.configureScreen()

        screen?.showLoader(null, null, true)

        authFlowStartTime = Calendar.getInstance().timeInMillis

        // Login runs off the main thread; its outcome is handled in onEventMainThread.
        executor.execute {
            authInteractor.tryAutoLogin()
        }
    }

    override fun pushArrived(screenToNavigate: Class<*>, screenToNavigateExtras: Array<Pair<String, String>>?, pushExternalId: String?) {
        // The external id is stored on the auth interactor, next to any push details or deep link.
        authInteractor.arrivedPushExternalId = pushExternalId

        @Suppress("UNCHECKED_CAST")
        this.screenToNavigate = screenToNavigate as Class<Any>
        this.screenToNavigateExtras = screenToNavigateExtras
    }

    override fun pushArrived(pushDetail: DkpFirebaseMessagingService.PushDetail, pushExternalId: String?) {
        authInteractor.arrivedPushExternalId = pushExternalId

        authInteractor.arrivedPushDetails = pushDetail
        // Pushes that carry details always target the menu screen.
        screenToNavigate = MenuActivity::class.java as Class<Any>
    }

    override fun deeplinkArrived(type: DeepLinkType, restUrl: String?, intentUri: Uri?) {
        // A new DeeplinkModel replaces any earlier one; the URI is stored separately and is null
        // for every link type except MENU.
        authInteractor.arrivedDeeplink = DeeplinkModel().apply {
            this.type = type
            this.restUrl = restUrl
        }
        authInteractor.arrivedDataUri = intentUri
    }

    private fun endAuthFlow(event: EventAuthFinished) {
        // Branches are checked in order, so a pending data handling step wins over any error
        // message.
        screen?.hideLoader(true)

        when {
            event.showDataHandling -> {
                // This is the only branch that uses navigate instead of navigateWithFinish.
                screen?.navigate(DataHandlingActivity::class.java)
            }
            // The exact NO_AUTH_TOKEN message sends the user to onboarding without a dialog; any
            // other non-blank message is passed there to be shown in a dialog.
            event.errorMessage == "NO_AUTH_TOKEN" -> {
                screen?.navigateWithFinish(OnboardingActivity::class.java, false, false)
            }
            !event.errorMessage.isNullOrBlank() -> {
                screen?.navigateWithFinish(
                    OnboardingActivity::class.java,
                    false,
                    false,
                    Pair("MESSAGE_TO_SHOW_IN_DIALOG", event.errorMessage!!)
                )
            }
            // A guest with a stored guest mode password goes to onboarding, and the pending deep
            // link is dropped.
            ClientSession.isUserGuest
                    && preferences.getString("GUEST_MODE_PASSWORD") != null -> {
                authInteractor.arrivedDeeplink = null
                screen?.navigateWithFinish(OnboardingActivity::class.java, false, false)
            }
            else -> {
                // A stored push target wins; otherwise getScreenToNavigateAfterAuth decides.
                val screenToNavigate = this.screenToNavigate ?: getScreenToNavigateAfterAuth()

                if (screenToNavigateExtras != null) {
                    screen?.navigateWithFinish(
                        screenToNavigate,
                        false,
                        false,
                        *screenToNavigateExtras!!
                    )
                } else {
                    screen?.navigateWithFinish(screenToNavigate, false, false)
                }
            }
        }

        // Reset after every branch, so a later auth event cannot reuse this push target.
        this.screenToNavigate = null
        this.screenToNavigateExtras = null
    }

    override fun onEventMainThread(event: EventAuthFinished) {
        super.onEventMainThread(event)

        // For example, if login took 500 ms, the end is posted 1500 ms later; at 2000 ms or more
        // it runs at once.
        val elapsed = Calendar.getInstance().timeInMillis - authFlowStartTime
        if (elapsed < TIMEOUT) {
            // Handler() binds to the current thread's looper, here the main thread, so endAuthFlow
            // also runs there.
            Handler().postDelayed({
                endAuthFlow(event)
            }, TIMEOUT - elapsed)
        } else {
            endAuthFlow(event)
        }
    }
}
