/*
 * Requests the consent text when the screen is configured, turns the user's choice into an accept
 * call or a return to onboarding, and reacts to events delivered on the main thread.
 */
package hu.calreno.dkp.presentation.datahandling

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.events.EventConsentArrived
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.onboard.OnboardingActivity

class DataHandlingPresenter : BasePresenter(), IDataHandlingPresenter {

    override fun configureScreen() {
        super.configureScreen()

        // Handed to the executor and nothing is returned here; the text reaches the screen only
        // through the EventConsentArrived handler.
        executor.execute { authInteractor.getConsentData() }
    }

    override fun acceptConsent(accept: Boolean) {
        if (accept) {
            executor.execute { authInteractor.acceptConsent() }
        } else {
            // Declining clears the back stack and goes back to onboarding.
            screen?.navigateWithClearStack(OnboardingActivity::class.java, animateBackward = true)
        }
    }

    override fun onEventMainThread(event: EventAuthFinished) {
        super.onEventMainThread(event)
        screen?.navigateWithClearStack(getScreenToNavigateAfterAuth(), animateBackward = false)
    }

    fun onEventMainThread(event: EventConsentArrived) {
        (screen as? IDataHandlingActivity)?.showConsent(event.consent)
    }
}
