/*
 * Declares the single registration call that receives the form's raw inputs.
 */
package hu.calreno.dkp.presentation.register

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IRegisterPresenter : IBasePresenter {
    fun register (email: String?, password: String?, newsAccepted: Boolean)
}
