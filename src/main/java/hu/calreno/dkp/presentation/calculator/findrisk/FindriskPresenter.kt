/*
 * Maps the summed questionnaire score to a localized risk band and sends it back to the screen.
 * During setup it gives a signed-in user's screen its waist-size options, chosen by gender.
 */
package hu.calreno.dkp.presentation.calculator.findrisk

import hu.calreno.dkp.R
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.stub.Gender

class FindriskPresenter : BasePresenter(), IFindriskPresenter {

    override fun configureScreen() {
        super.configureScreen()

        // Guests have no user record, so the waist section is not configured.
        if (ClientSession.isUserGuest)
            return

        ClientSession.checkNonNull {
            (screen as? IFindriskActivity)?.configureWaistSizeSection(
                ClientSession.user!!.gender == Gender.FEMALE
            )
        }
    }

    override fun calculateFindriskResult(score: Int) {
        // Bands are checked from low to high. A total of 13 fails the first two checks and matches
        // score < 15, which gives the medium description.
        val description =
            when {
                score < 7 ->
                    context.getString(R.string.find_risk_low)
                score < 12 ->
                    context.getString(R.string.find_risk_low_med)
                score < 15 ->
                    context.getString(R.string.find_risk_med)
                score < 21 ->
                    context.getString(R.string.find_risk_high)
                else ->
                    context.getString(R.string.find_risk_very_high)
            }

        (screen as? IFindriskActivity)?.showResult(score, description)
    }
}
