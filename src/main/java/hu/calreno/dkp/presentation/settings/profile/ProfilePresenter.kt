/*
 * Links the profile screen to the client session and the auth interactor. configureScreen pushes
 * the session user into the form, saveClicked submits modifyProfile to the executor, and a success
 * event closes the screen with a snackbar message queued on the settings presenter.
 */
package hu.calreno.dkp.presentation.settings.profile

import hu.calreno.dkp.R
import hu.calreno.dkp.events.EventModifyProfileSuccess
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.settings.ISettingsPresenter
import hu.calreno.dkp.stub.Gender

import org.koin.core.inject

class ProfilePresenter: BasePresenter(), IProfilePresenter{

    private val settingsPresenter: ISettingsPresenter by inject()

    override fun configureScreen() {
        super.configureScreen()
        // The form is filled only if the attached screen is an IProfileActivity.
        ClientSession.checkNonNull {
            (screen as? IProfileActivity)?.showData(ClientSession.user!!)
        }
    }

    override fun saveClicked(familyName: String?, givenName: String?, selectedGender: Gender, address: String?,
                        birthDate: String?, phoneNumber: String?, subscribeNewsLetter: Boolean) {
        executor.execute {
            authInteractor.modifyProfile(familyName, givenName, selectedGender, address, birthDate, phoneNumber, subscribeNewsLetter)
        }
    }

    /**
     * The message is stored before onBackPressed, so it is already set when the screen closes.
     */
    fun onEventMainThread(event: EventModifyProfileSuccess) {
        settingsPresenter.messageToShowInSnackbar = context.getString(R.string.success_profile_modificaion)
        screen?.onBackPressed()
    }
}
