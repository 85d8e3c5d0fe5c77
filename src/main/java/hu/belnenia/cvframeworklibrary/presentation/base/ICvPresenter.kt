/*
 * Contract for presenters: pending dialog and snackbar messages, the back long-click action, and
 * attaching and detaching a screen.
 */
package hu.belnenia.cvframeworklibrary.presentation.base

interface ICvPresenter {
    var messageToShowInDialog: String?
    var messageToShowInSnackbar: String?
    fun backButtonLongClicked()
    fun attachScreen(cvScreen: ICvScreen, isAppCameFromBackground: Boolean = false)
    fun detachScreen()
}
