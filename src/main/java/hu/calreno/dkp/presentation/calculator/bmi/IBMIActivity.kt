/*
 * Screen calls the BMI presenter uses to show results and hide the done icon.
 */
package hu.calreno.dkp.presentation.calculator.bmi

import hu.calreno.dkp.model.BMIData
import hu.calreno.dkp.presentation.base.IBaseScreen

interface IBMIActivity : IBaseScreen {

    fun showData(bmiData: BMIData, bmiDescription: String)
    fun hideDoneIcon()

}
