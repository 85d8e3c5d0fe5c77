/*
 * Handles the onboarding logic: first-start setup, guest mode flags in preferences, and password
 * login. loginWithPassword shows a loader and runs the auth call on the executor. Its outcome
 * returns as either an EventAuthFinished or a MobileAppException on the main thread, and both
 * handlers hide that loader. Password errors appear as a simple dialog, while other errors go to
 * the base presenter.
 */
package hu.calreno.dkp.presentation.onboard

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.dkp.exceptions.EmptyPasswordException
import hu.belnenia.dkp.exceptions.InvalidPasswordException
import hu.calreno.dkp.R
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.exceptions.WrongPasswordException
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.presentation.menu.MenuActivity

/**
 * Presenter for the Onboarding screen.
 */
class OnboardingPresenter : BasePresenter(), IOnboardingPresenter {
    /**
     * On the first start of the application a welcome dialog is shown and the rate dialog
     * timestamp is reset.
     */
    override fun configureScreen() {
        super.configureScreen()

        // A first start is recognised by the missing IS_FIRST_START string, which is written
        // afterwards so the welcome dialog appears only once.
        if (preferences.getString("IS_FIRST_START") == null) {
            // Resetting the rate dialog time to zero makes it count as never shown.
            preferences.saveLong("RATE_DIALOG_SHOWN_TIME", 0L)

            screen?.showOkDialog(
                context.getString(R.string.welcome_title), context.getString(R.string.welcome_message))

            preferences.saveString("IS_FIRST_START", "IS_FIRST_START")
        }
    }

    override fun loginWithPassword(password: String?) {
        screen?.showLoader()
        executor.execute {
            authInteractor.loginWithPasswordProtection(password)
        }
    }

    override fun loginWithoutRegistration() {
        // The guest flags are saved before the password check, so they stay set even when the
        // password screen is shown next.
        ClientSession.isUserGuest = true
        preferences.saveBool("isInWithoutRegistrationMode", true)

        // With no stored guest password the user goes straight to the menu and onboarding
        // finishes; otherwise the screen, if it is an onboarding activity, switches to password
        // entry.
        if (preferences.getString("GUEST_MODE_PASSWORD") == null) {
            screen?.navigateWithFinish(MenuActivity::class.java)
        } else {
            (screen as? IOnboardingActivity)?.setPasswordProtectionScreen()
        }
    }

    override fun removeAutoGuestLoginMode() {
        preferences.saveBool("isInWithoutRegistrationMode", false)
    }

    /**
     * The check is delegated to the auth interactor.
     */
    override fun hasPasswordProtection() = authInteractor.hasPasswordProtection()

    override fun onEventMainThread(event: EventAuthFinished) {
        super.onEventMainThread(event)

        screen?.hideLoader(true)

        // The data handling screen is opened on top of the stack, while any other target clears
        // the stack without animation.
        if (event.showDataHandling) {
            screen?.navigate(DataHandlingActivity::class.java)
        } else {
            screen?.navigateWithClearStack(getScreenToNavigateAfterAuth(), isAnimationNeeded = false)
        }
    }

    override fun onEventMainThread(exp: MobileAppException) {
        screen?.hideLoader(true)

        // These three password exception types appear as an ok dialog with their user message, and
        // all other exceptions fall through to the base handling.
        if (exp is EmptyPasswordException ||
            exp is InvalidPasswordException ||
            exp is WrongPasswordException) {
            screen?.showOkDialog(message = exp.userMessage, okButtonText = context.getString(R.string.ok))
        } else {
            super.onEventMainThread(exp)
        }
    }
}
