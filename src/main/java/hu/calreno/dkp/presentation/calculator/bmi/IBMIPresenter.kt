/*
 * Presenter entry point taking raw weight and height text plus a save flag.
 */
package hu.calreno.dkp.presentation.calculator.bmi

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IBMIPresenter : IBasePresenter {

    fun editFinished(weight: String, height: String, save: Boolean)

}
