/*
 * Fetches the impressum on the executor when the screen is set up and hands the resulting Document
 * to the screen.
 */
package hu.calreno.dkp.presentation.impressum

import hu.calreno.dkp.events.EventImpressumArrived
import hu.calreno.dkp.presentation.base.BasePresenter

class ImpressumPresenter : BasePresenter(), IImpressumPresenter {

    override fun configureScreen() {
        super.configureScreen()
        executor.execute {
            authInteractor.getImpressum()
        }
    }

    /**
     * The event is dropped if the screen is absent or is not an IImpressumActivity.
     */
    fun onEventMainThread(event: EventImpressumArrived) {
        (screen as? IImpressumActivity)?.shooContent(event.impressum)
    }

}
