/*
 * Runs registration off the main thread and turns its result into screen updates. register shows
 * the loader and hands the inputs to authInteractor on executor. Results come back through the two
 * onEventMainThread overloads. Each path through them hides the loader, then either shows an error
 * dialog or navigates.
 */
package hu.calreno.dkp.presentation.register

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.belnenia.dkp.exceptions.EmptyConfirmPasswordException
import hu.belnenia.dkp.exceptions.EmptyEmailException
import hu.belnenia.dkp.exceptions.EmptyPasswordException
import hu.belnenia.dkp.exceptions.InvalidEmailFormatException
import hu.belnenia.dkp.exceptions.InvalidPasswordException
import hu.belnenia.dkp.exceptions.MismatchPasswordException
import hu.calreno.dkp.R
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.exceptions.EmailAlreadyUsedException
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity

class RegisterPresenter : BasePresenter(), IRegisterPresenter {

    override fun register(email: String?, password: String?, newsAccepted: Boolean) {
        screen?.showLoader()
        // The call runs on executor, so register returns before registration finishes. No result
        // is returned here.
        executor.execute {
            authInteractor.register(email, password, newsAccepted)
        }
    }

    override fun onEventMainThread(exp: MobileAppException) {
        // The loader is hidden before the type check, so it also goes away for exceptions passed
        // on to the base handler.
        screen?.hideLoader(true)
        // Each listed validation or duplicate-email exception shows its user message in a dialog
        // with an OK button. Any other MobileAppException falls through to the base presenter's
        // handling.
        when (exp) {
            is EmptyEmailException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))
            is InvalidEmailFormatException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))
            is EmailAlreadyUsedException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))
            is EmptyPasswordException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))
            is InvalidPasswordException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))
            is EmptyConfirmPasswordException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))
            is MismatchPasswordException -> screen?.showOkDialog(message = exp.getUserMessage(), okButtonText = context.getString(R.string.ok))

            else -> super.onEventMainThread(exp)
        }
    }

    override fun onEventMainThread(event: EventAuthFinished) {
        // The base handling runs first, before the loader is hidden and a destination is chosen.
        super.onEventMainThread(event)
        screen?.hideLoader(true)
        // When showDataHandling is true, the flow goes to DataHandlingActivity with plain
        // navigate. Otherwise navigateWithClearStack opens the screen that
        // getScreenToNavigateAfterAuth returns.
        if (event.showDataHandling)
            screen?.navigate(DataHandlingActivity::class.java)
        else
            screen?.navigateWithClearStack(getScreenToNavigateAfterAuth())
    }
}
