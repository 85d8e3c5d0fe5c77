package hu.calreno.dkp.presentation.login

import hu.calreno.dkp.presentation.base.IBasePresenter

/**
 * Both the login button and the password field's Done action call loginClicked.
 */
interface ILoginPresenter : IBasePresenter {

    /**
     * Login button clicked.
     *
     * @param email User's email.
     * @param password User's password.
     */
    fun loginClicked(email: String?, password: String?)
}
