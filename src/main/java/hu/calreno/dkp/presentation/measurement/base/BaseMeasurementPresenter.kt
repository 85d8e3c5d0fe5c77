package hu.calreno.dkp.presentation.measurement.base

import androidx.appcompat.app.AlertDialog
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.ChartType
import hu.calreno.dkp.enums.TutorialType
import hu.calreno.dkp.events.EventSaveMeasurementSuccess
import hu.calreno.dkp.events.EventShowAccuChekTutorial
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.ChartViewModel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.presentation.base.bluetooth.BaseBluetoothCommunicationPresenter
import hu.calreno.dkp.presentation.measurement.sharelist.ShareListPresenter
import hu.calreno.dkp.presentation.tutorial.TutorialActivity
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

abstract class BaseMeasurementPresenter : BaseBluetoothCommunicationPresenter(),
    IBaseMeasurementPresenter {

    protected val measurementInteractor: IMeasurementInteractor by getKoin().inject<IMeasurementInteractor>()
    private var isNeedToHideBottomSheet = false

    override var forceToStayHere = false

    // Tells if the selected user is the current one, measurement can be edited
    override fun isEditableMeasurement(): Boolean {
        return measurementInteractor.isSelectedUserEditable()
    }

    // If it is not the current user, tells the name of the actual current user
    override fun getCurrentUserNameIfAnotherSelected(): String? {
        if (isEditableMeasurement()) return null
        return ClientSession.checkNonNull { it.userName }
    }

    override fun configureScreen() {
        super.configureScreen()

        // Leaves the screen when no user is selected.
        if (measurementInteractor.selectedUser == null) {
            screen?.onBackPressed()
            return
        }

        //Starts accucheck scanning if the user turned it on in the Settings
        val isShareList = this is ShareListPresenter
        if (!isShareList && preferences.getBoolDefaultFalse("accuChekSync")!!) {
            startAccuChekScan(  )
        }

        // Sets the header name (currently selected user)
        if (!isShareList) {
            (screen as IBaseMeasurementActivity).setHeaderName(measurementInteractor.selectedUser!!.userName!!)
        }

        // Hides the bottom sheet left open after sharing a measurement
        if (isNeedToHideBottomSheet) {
            (screen as? IBaseMeasurementActivity)?.hideBottomSheet(false)
            isNeedToHideBottomSheet = false
        }

        // When not forced to stay, the tutorial check runs off the main thread. Otherwise the
        // Accu-Chek sync pop-up is offered instead.
        if(!forceToStayHere) {
            forceToStayHere = false
            executor.execute {
                measurementInteractor.checkIsNeedToShowMeasurementTutorial()
            }
        } else {
            showTurnOnAccuChekPopUp()
        }
    }

    // Calls the interactor to start the saving
    override fun <M> saveMeasurementClicked(measurement: M, isNeedToShare: Boolean) {
        // Saving runs on the executor, not the calling thread.
        executor.execute {
            measurementInteractor.saveMeasurement(measurement, isNeedToShare)
        }
    }

    override fun removeRateDialogShownTime() {
        preferences.deleteKey("RATE_DIALOG_SHOWN_TIME")
    }

    override fun saveRateDialogShownTime(date: Date) {
        preferences.saveDate("RATE_DIALOG_SHOWN_TIME", date)
    }

    // Insulin types saved so far (for autocomplete)
    override fun getSavedInsulinTypes(): ArrayList<String>? {
        return preferences.getJSONList(
            "SAVED_INSULIN_TYPES",
            String::class.java
        )
    }

    override fun isNeedToShowRateDialog(): Boolean {
        // A missing key means never recorded, so no dialog. A value of 0 shows it at once.
        val lastShownTime = preferences.getLong("RATE_DIALOG_SHOWN_TIME")
        if (lastShownTime == null) return false
        if (lastShownTime == 0L) return true

        // Days elapsed since the dialog was last shown
        val elapsedDays = TimeUnit.MILLISECONDS.toDays(abs(Date().time - lastShownTime))
        if (elapsedDays >= 60) {
            return true
        }

        return false
    }


    private fun showFirstMeasurementTutorialDialog() {
        val dialog = screen?.buildDialog(
            title = context.getString(R.string.first_measurement),
            message = context.getString(R.string.first_measurement_description)
        ) as AlertDialog

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.capital_yes)) { d, _ ->
            d.dismiss()
            screen?.navigate(TutorialActivity::class.java,
                Pair("tutorialType", TutorialType.ACCU_CHEK_SYNC.name)
            )
        }
        // Declining the tutorial still leads on to the one-time sync pop-up.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel)) { d, _ ->
            d.dismiss()
            showTurnOnAccuChekPopUp()
        }
        dialog.show()
    }

    // Asks once whether the user wants to turn on the instant Accu-Chek sync
    private fun showTurnOnAccuChekPopUp() {
        // The flag is cleared before the sync setting is checked, so the pop-up is offered at most
        // once even when sync is already on.
        if (!preferences.getBoolDefaultTrue("TURN_ON_ACCU_CHEK_SYNC_POP_UP")!!) return
        preferences.saveBool(
            "TURN_ON_ACCU_CHEK_SYNC_POP_UP", false
        )

        if (preferences.getBoolDefaultFalse("accuChekSync")!!) return

        val dialog = screen?.buildDialog(
            title = context.getString(R.string.accuchek_check_instant_sync),
            message = context.getString(R.string.accuchek_instant_sync_first_time_enable)
        ) as AlertDialog

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.capital_yes)) { d, _ ->
            d.dismiss()
            preferences.saveBool("accuChekSync", true)
            startAccuChekScan()
        }
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.capital_no)) { d, _ ->
            d.dismiss()
        }
        dialog.show()
    }

    fun onEventMainThread(event: EventShowAccuChekTutorial) {
        showFirstMeasurementTutorialDialog()
    }

    // If the measurement needs to be shared after ( share list )
    open fun onEventMainThread(event: EventSaveMeasurementSuccess) {
        if (event.isNeedToShare) {
            // Remembered so the next configureScreen, after returning from sharing, hides the
            // sheet without animation.
            isNeedToHideBottomSheet = true
            (screen as? IBaseMeasurementActivity)?.shareMeasurement()
        } else {
            (screen as? IBaseMeasurementActivity)?.hideBottomSheet()
        }
    }

    // The day is split into 30 minute slots, returns the index of the slot of the time
    protected fun getPositionFromTime(ch: ChartViewModel): Int {
        // Half-hour slot index in the range 0..47, e.g. 14:45 gives 14*2+1 = 29. Throws if the
        // time is null.
        var returnValue = ch.time?.get(Calendar.HOUR_OF_DAY)!! * 2
        if (ch.time?.get(Calendar.MINUTE)!! >= 30) returnValue += 1
        return returnValue
    }

    // Builds up an empty day chart values
    protected fun getEmptyChartDayModel(): ArrayList<ChartViewModelWrapper> {
        val emptyList = ArrayList<ChartViewModelWrapper>()
        // 48 slots, one per half hour, matching the indices from getPositionFromTime.
        for (i in 0..47) emptyList.add(ChartViewModelWrapper())
        return emptyList
    }

    // Configures a wrapper model, the ChartType and the average of the values
    protected fun setChartAvarage(type: ChartType, wrapper: ChartViewModelWrapper) {
        wrapper.type = type;
        // An empty wrapper gets null rather than the NaN that average() returns for no values.
        // Every contained value must be non-null.
        wrapper.value = if (wrapper.everyChartView.isEmpty()) null else wrapper.everyChartView.map { model -> model.value!! }.average().toFloat()
    }
}
