/*
 * Presenter contract for password protection: a guest-mode check, and saving when the user leaves.
 */
package hu.calreno.dkp.presentation.settings.passwordprotection

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IPasswordProtectionPresenter : IBasePresenter {
    fun isInGuestMode(): Boolean
    fun savePasswordIfCan(password: String, protectionOn: Boolean)
}
