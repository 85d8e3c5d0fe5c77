/*
 * Decides how password protection is saved when the user leaves the screen. For a signed-in user,
 * enabling stores the session user's email under a preference key and disabling removes it; the
 * screen then closes at once. For a guest, disabling deletes the guest password and closes at
 * once. Enabling instead validates the password against a pattern string through the auth
 * interactor, and the screen closes only when EventSavePasswordSuccess arrives. An
 * EmptyPasswordException shows an OK dialog and leaves the screen open.
 */
package hu.calreno.dkp.presentation.settings.passwordprotection

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.calreno.dkp.R
import hu.belnenia.dkp.exceptions.EmptyPasswordException
import hu.calreno.dkp.events.EventSavePasswordSuccess
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter

class PasswordProtectionPresenter : BasePresenter(), IPasswordProtectionPresenter {
    override fun isInGuestMode(): Boolean {
        return ClientSession.isUserGuest
    }

    override fun configureScreen() {
        super.configureScreen()
        (screen as? IPasswordProtectionActivity)?.let {
            // The stored guest password is passed only in guest mode, so signed-in users never see
            // a prefilled field.
            it.showData(this.authInteractor.hasPasswordProtection(), if (ClientSession.isUserGuest) this.authInteractor.getGuestPassword() else null)
        }

    }

    override fun savePasswordIfCan(password: String, protectionOn: Boolean) {
        if (!ClientSession.isUserGuest) {
            ClientSession.checkNonNull {
                if (protectionOn) {
                    this.preferences.saveString("USER_EMAIL_FOR_PASSWORD_PROTECTION", ClientSession.user!!.email!!)
                } else {
                    this.preferences.deleteKey("USER_EMAIL_FOR_PASSWORD_PROTECTION")
                }
            }
            (screen as? IPasswordProtectionActivity)?.forceOnBackPressed()
        } else {
            if (protectionOn) {
                val passwordPattern = this.context.getString(R.string.password_default_pattern)
                this.authInteractor.validateAndSaveGuestPassword(password, passwordPattern)
            } else {
                this.preferences.deleteKey("GUEST_MODE_PASSWORD")
                (screen as? IPasswordProtectionActivity)?.forceOnBackPressed()
            }
        }
    }

    /**
     * Other exceptions go to the base handler.
     */
    override fun onEventMainThread(exp: MobileAppException) {
        if (exp is EmptyPasswordException) {
            this.screen?.showOkDialog(null, exp.getUserMessage(), this.context.getString(R.string.ok))
        } else {
            super.onEventMainThread(exp)
        }
    }

    fun onEventMainThread(event: EventSavePasswordSuccess) {
        (screen as? IPasswordProtectionActivity)?.forceOnBackPressed()
    }
}
