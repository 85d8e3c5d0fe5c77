/*
 * Renders the settings screen and forwards its clicks to an injected ISettingsPresenter, which
 * updates the screen back through showData. The export and import rows call the presenter
 * directly, while the BMI, profile, password and login rows open other activities. The delete row
 * opens a checkbox dialog whose choices reach the presenter only when OK is pressed. When an
 * activity started with the measurement-file request code returns a URI, that URI is passed to the
 * presenter.
 */
package hu.calreno.dkp.presentation.settings

import android.content.Intent
import android.view.View
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.bluetooth.BaseBluetoothCommunicationActivity
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.calculator.bmi.BMIActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.presentation.settings.passwordprotection.PasswordProtectionActivity
import hu.calreno.dkp.presentation.settings.profile.ProfileActivity
import hu.calreno.dkp.util.MeasurementFileShareHelper
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.component_delete_measurement_data_dialog.*
import org.koin.android.ext.android.inject

class SettingsActivity : BaseBluetoothCommunicationActivity(), ISettingsActivity {

    /**
     * Koin resolves this lazily on first access, and getPresenter returns the same instance to the
     * base class.
     */
    private val settingsPresenter: ISettingsPresenter by inject()

    override fun getScreenName(): String =
            getLanguageString(R.string.analytics_screen_settings)

    override fun getPresenter() = settingsPresenter

    override fun initContent() {
        // The layout is set first because the synthetic view properties used below look their
        // views up in it.
        setContentView(R.layout.activity_settings)
        super.initContent()

        trvExportToFile.setOnClickListener { settingsPresenter.exportToFileClicked() }

        trvImportFromFile.setOnClickListener { settingsPresenter.importFromFileClicked() }

        trvExportToDropbox.setOnClickListener { settingsPresenter.exportToDropboxClicked() }

        trvImportFromDropbox.setOnClickListener { settingsPresenter.importFromDropboxClicked() }

        trvBMI.setOnClickListener { navigate(BMIActivity::class.java) }

        trvPersonalData.setOnClickListener { navigate(ProfileActivity::class.java) }

        trvPasswordProtection.setOnClickListener { navigate(PasswordProtectionActivity::class.java) }

        trvDeleteData.setOnClickListener {
            val dialog = buildDialog(customLayout = R.layout.component_delete_measurement_data_dialog, widthPercent = 0.98)
            dialog.tvCancel.setOnClickListener { dialog.dismiss() }
            // The checkbox states are read when OK is pressed and passed in the order of
            // deleteClicked's parameters. Cancel only dismisses the dialog, so the presenter is
            // never called.
            dialog.tvOk.setOnClickListener {
                settingsPresenter.deleteClicked(
                        dialog.cbBloodSugar.isChecked,
                        dialog.cbCarbohydrate.isChecked,
                        dialog.cbInsulin.isChecked,
                        dialog.cbNote.isChecked
                )
                dialog.dismiss()
            }
            dialog.show()
        }

        trvLoginRegistration.setOnClickListener {
            // Finishes settings and opens onboarding without a transition animation, passing the
            // FORCE_TO_STAY_STAY_ONBOARDING extra.
            navigateWithFinish(OnboardingActivity::class.java, isAnimationNeeded = false, extras = *arrayOf(Pair("FORCE_TO_STAY_STAY_ONBOARDING", "")))
        }

        trvPersonalData.setOnClickListener { navigate(ProfileActivity::class.java) }
    }

    override fun showData(isUserGuest: Boolean, isSyncEnabled: Boolean?) {
        // Guests see only the login row among these; every data-handling row and the sync switch
        // are hidden, and isSyncEnabled is not read.
        if (isUserGuest) {
            trvLoginRegistration.visibility = View.VISIBLE

            trvPersonalData.visibility = View.GONE
            trvExportToFile.visibility = View.GONE
            trvImportFromFile.visibility = View.GONE
            trvExportToDropbox.visibility = View.GONE
            trvImportFromDropbox.visibility = View.GONE
            trvDeleteData.visibility = View.GONE
            srvAccuChekSync.visibility = View.GONE
            ytvDataHandling.visibility = View.GONE
        } else {
            // A null value disables the switch, and any change then shows the
            // Bluetooth-not-supported message instead of reaching the presenter. Otherwise the
            // checked state is applied before this call attaches the listener that reports changes
            // to the presenter.
            if (isSyncEnabled != null) {
                srvAccuChekSync.isChecked = isSyncEnabled
                srvAccuChekSync.setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
                    override fun onCheckChanged(isChecked: Boolean) {
                        settingsPresenter.enableDisableAccuChekSync(isChecked)
                    }
                })
            } else {
                srvAccuChekSync.isDisabled = true
                srvAccuChekSync.setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
                    override fun onCheckChanged(isChecked: Boolean) {
                        showOkDialog(message = getLanguageString(R.string.bluetooth_not_supported))
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The base class handles the result first. Only a successful result for the
        // measurement-file request with a non-null URI reaches the presenter, and other request
        // codes are left to the base class.
        when (requestCode) {
            MeasurementFileShareHelper.MEASUREMENT_FILE_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    if (data?.data != null) {
                        settingsPresenter.measurementFileDetected(data.data!!)
                    }
                }
            }
        }
    }
}
