/*
 * Screen contract for password protection, letting the presenter fill the view and close it.
 */
package hu.calreno.dkp.presentation.settings.passwordprotection

import hu.calreno.dkp.presentation.base.IBaseScreen

interface IPasswordProtectionActivity : IBaseScreen {
    fun showData(isPasswordProtectionSet: Boolean, oldPassword: String?)
    fun forceOnBackPressed()
}
