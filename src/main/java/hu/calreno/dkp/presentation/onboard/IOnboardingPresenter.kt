package hu.calreno.dkp.presentation.onboard

import hu.calreno.dkp.presentation.base.IBasePresenter

/**
 * Interface for the Onboarding screen Presenter.
 */
interface IOnboardingPresenter : IBasePresenter {
    /**
     * Checks wether a password protection is set for the guest user or not.
     * @return True if there is a password protection set.
     */
    fun hasPasswordProtection(): Boolean
    /**
     * Start guest login with the given password.
     * @param password The password typed in by the user.
     */
    fun loginWithPassword(password: String?)
    /**
     * Start guest login to the application.
     */
    fun loginWithoutRegistration()
    /**
     * User wants to access basic login screen. No auto login with guest in progress. Save the
     * appropriate flag to application preferences.
     */
    fun removeAutoGuestLoginMode()
}
