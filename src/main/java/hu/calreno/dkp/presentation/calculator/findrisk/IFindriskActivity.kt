/*
 * The screen contract used by the presenter to show results and gender-specific waist options.
 */
package hu.calreno.dkp.presentation.calculator.findrisk

import hu.calreno.dkp.presentation.base.IBaseScreen

interface IFindriskActivity : IBaseScreen {
    fun showResult(score: Int, description: String)
    fun configureWaistSizeSection(isUserFemale: Boolean)
}
