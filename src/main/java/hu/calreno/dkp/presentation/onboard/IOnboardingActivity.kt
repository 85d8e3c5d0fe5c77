package hu.calreno.dkp.presentation.onboard

import hu.calreno.dkp.presentation.base.IBaseScreen

/**
 * Interface for the Onboarding screen.
 */
interface IOnboardingActivity : IBaseScreen {
    /**
     * Set the layout to the activity with the UI components for the password protection screen.
     */
    fun setPasswordProtectionScreen()
}
