/*
 * Backs the settings screen: it fills the screen from the session's guest flag and the stored
 * "accuChekSync" preference, and turns user actions into calls on the measurement, Dropbox,
 * file-share and AccuChek helpers. Deletion is asynchronous: deleteClicked shows the loader and
 * queues the interactor call on the executor, and the loader is hidden only when
 * EventDeleteMeasurementsSuccess reaches onEventMainThread. The import and export actions run only
 * when the attached screen is a SettingsActivity, since the helpers are given that activity.
 */
package hu.calreno.dkp.presentation.settings

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.events.EventDeleteMeasurementsSuccess
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.bluetooth.BaseBluetoothCommunicationPresenter
import hu.calreno.dkp.util.IMeasurementDropboxShareHelper
import org.koin.core.inject

class SettingsPresenter : BaseBluetoothCommunicationPresenter(), ISettingsPresenter {

    private val dropboxShareHelper: IMeasurementDropboxShareHelper by inject()
    private val measurementInteractor: IMeasurementInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()
        (screen as? ISettingsActivity)?.showData(ClientSession.isUserGuest, this.preferences.getBoolDefaultFalse("accuChekSync"))
    }

    /**
     * Builds the type list in a fixed order from the four flags; for example, with blood sugar and
     * note checked the list is [BLOOD_SUGAR, NOTE]. With no flags set the interactor is still
     * called, with an empty array.
     */
    override fun deleteClicked(bloodSugar: Boolean, carbohydrate: Boolean, insulin: Boolean, note: Boolean) {
        this.screen?.showLoader()
        val deleteData = mutableListOf<MeasurementType>()
        if (bloodSugar) {
            deleteData.add(MeasurementType.BLOOD_SUGAR)
        }
        if (carbohydrate) {
            deleteData.add(MeasurementType.CARBOHYDRATE)
        }
        if (insulin) {
            deleteData.add(MeasurementType.INSULIN)
        }
        if (note) {
            deleteData.add(MeasurementType.NOTE)
        }
        val userId = ClientSession.checkNonNull { it.user!!.userid!! }
        // When no user id is obtained, nothing is queued.
        userId?.let {
            executor.execute {
                measurementInteractor.deleteMeasurementData(it, *deleteData.toTypedArray())
            }
        }
    }

    /**
     * The saved flag is what configureScreen later reads back to set the switch.
     */
    override fun enableDisableAccuChekSync(enable: Boolean) {
        if (enable) {
            preferences.saveBool("accuChekSync", true)
            startAccuChekScan()
        } else {
            preferences.saveBool("accuChekSync", false)
            accuChekInteractor.stopScanImmediately()
        }
    }

    override fun importFromDropboxClicked() {
        (screen as? SettingsActivity)?.let {
            dropboxShareHelper.importFromDropbox(it)
        }
    }

    override fun exportToFileClicked() {
        (screen as? SettingsActivity)?.let {
            measurementFileShareHelper.showMeasurementShareDialog(it, true)
        }
    }

    override fun importFromFileClicked() {
        (screen as? SettingsActivity)?.let {
            measurementFileShareHelper.showMeasurementFileSelector(it)
        }
    }

    override fun exportToDropboxClicked() {
        (screen as? SettingsActivity)?.let {
            dropboxShareHelper.exportToDropbox(it)
        }
    }

    override fun attachScreen(cvScreen: ICvScreen, isAppCameFromBackground: Boolean) {
        super.attachScreen(cvScreen, isAppCameFromBackground)
        dropboxShareHelper.saveAccessToken()
    }

    /**
     * Ends the loader shown by deleteClicked and reports success.
     */
    fun onEventMainThread(event: EventDeleteMeasurementsSuccess) {
        this.screen?.hideLoader()
        this.screen?.showMessage(context.getString(R.string.success_data_delete))
    }
}
