/*
 * Turns entered weight and height into a BMI value with a category text, and restores the last
 * saved result on setup for non-guest users. Results are saved in preferences under the key
 * configureScreen reads back. After a save, a success message goes to the menu or settings
 * presenter, whichever activity was last opened, and the screen closes.
 */
package hu.calreno.dkp.presentation.calculator.bmi

import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.calreno.dkp.R
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.BMIData
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.settings.ISettingsPresenter
import hu.calreno.dkp.presentation.settings.SettingsActivity
import org.koin.core.inject

class BMIPresenter : BasePresenter(), IBMIPresenter {

    private val menuPresenter: IMenuPresenter by inject()
    private val settingsPresenter: ISettingsPresenter by inject()
    private val lifecycleObserver: CvLifecycleObserver by inject()

    override fun configureScreen() {
        super.configureScreen()
        // Null when nothing has been saved yet; editFinished writes this same key.
        val lastMeasurement = preferences.getJSONObject("USER_BMI_DATA", BMIData::class.java)
        if (lastMeasurement != null && !ClientSession.isUserGuest) {
            (screen as? IBMIActivity)?.showData(lastMeasurement, getBmiDescription(lastMeasurement.bmi))
        }

        // Checked apart from the block above, so guests lose the done icon even when no data is
        // stored.
        if (ClientSession.isUserGuest) {
            (screen as? IBMIActivity)?.hideDoneIcon()
        }
    }

    override fun editFinished(weight: String, height: String, save: Boolean) {
        // Blank fields leave the screen unchanged; non-blank text must parse as whole numbers,
        // since toInt throws otherwise.
        if (weight.isNotBlank() && height.isNotBlank()) {
            val weightValue = weight.toInt()
            val heightValue = height.toInt()
            if (weightValue > 0 && heightValue > 0) {
                BMIData().apply {
                    this.height = heightValue
                    this.weight = weightValue
                    bmi = calculateBMI(heightValue, weightValue)
                }.also {
                    (screen as? IBMIActivity)?.showData(it, getBmiDescription(it.bmi))
                    // Comparing with false skips saving when the check yields true or null.
                    if (save && ClientSession.checkNonNull { session -> session.isUserGuest } == false) {
                        preferences.saveJSONObject("USER_BMI_DATA", it)
                        // Only the menu and settings presenters get the message; any other last
                        // activity gets none.
                        if (lifecycleObserver.getLastOpenedActivity() is MenuActivity) {
                            menuPresenter.messageToShowInSnackbar = context.getString(R.string.success_bmi_save)
                        } else if (lifecycleObserver.getLastOpenedActivity() is SettingsActivity) {
                            settingsPresenter.messageToShowInSnackbar = context.getString(R.string.success_bmi_save)
                        }
                        screen?.onBackPressed()
                    }
                }
            }
        }
    }

    private fun calculateBMI(height: Int, weight: Int): Double {
        // Height is divided by 100, so 180 and 81 give 81 / (1.8 * 1.8) = 25.0.
        val bmi = weight / ((height / 100.0) * (height / 100.0))
        return formatter.decimalFormatter(bmi).toDouble()
    }

    private fun getBmiDescription(bmi: Double) =
            when {
                bmi < 18.5 -> context.getString(R.string.bmi_low)
                bmi < 25 -> context.getString(R.string.bmi_normal)
                bmi < 30 -> context.getString(R.string.bmi_high)
                else -> context.getString(R.string.bmi_very_high)
            }
}
