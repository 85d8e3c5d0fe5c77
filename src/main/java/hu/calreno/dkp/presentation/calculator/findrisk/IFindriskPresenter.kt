/*
 * Takes the screen's summed score, picks a risk band and displays it.
 */
package hu.calreno.dkp.presentation.calculator.findrisk

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IFindriskPresenter : IBasePresenter {
    fun calculateFindriskResult(score: Int)
}
