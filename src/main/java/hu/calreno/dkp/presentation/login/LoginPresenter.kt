/*
 * Sends credentials to the auth interactor on the executor and reacts to the outcome events. The
 * loader shown in loginClicked is hidden first in both the success handler and the error handler.
 */
package hu.calreno.dkp.presentation.login

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.dkp.exceptions.EmptyEmailException
import hu.belnenia.dkp.exceptions.EmptyPasswordException
import hu.belnenia.dkp.exceptions.InvalidEmailFormatException
import hu.belnenia.dkp.exceptions.InvalidPasswordException
import hu.calreno.dkp.R
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity

class LoginPresenter : BasePresenter(), ILoginPresenter {

    override fun loginClicked(email: String?, password: String?) {
        screen?.showLoader()
        executor.execute {
            authInteractor.login(email, password)
        }
    }

    override fun onEventMainThread(event: EventAuthFinished) {
        super.onEventMainThread(event)

        screen?.hideLoader(true)

        // Data handling opens on top of the current stack; otherwise the stack is cleared before
        // the post-auth screen opens.
        if (event.showDataHandling) {
            screen?.navigate(DataHandlingActivity::class.java)
        } else {
            screen?.navigateWithClearStack(getScreenToNavigateAfterAuth())
        }
    }

    override fun onEventMainThread(exp: MobileAppException) {
        screen?.hideLoader(true)
        // The four input-validation errors show their own user message in an OK dialog; any other
        // exception goes to the base handling.
        when (exp) {
            is EmptyEmailException,
            is EmptyPasswordException,
            is InvalidEmailFormatException,
            is InvalidPasswordException -> {
                screen?.showOkDialog(message = exp.userMessage, okButtonText = context.getString(R.string.ok))
            }

            else -> {
                super.onEventMainThread(exp)
            }
        }
    }

}
