/*
 * Drives the measurement list screen. configureScreen asks the interactor, on the executor, for
 * the available measurement types, and the results come back to the onEventMainThread handlers on
 * the main thread. When types arrive and no tab is chosen yet, the first type present in the order
 * blood sugar, carbohydrate, insulin, note is selected, which then requests that type's data.
 * selectedTab is the shared state: it picks the empty-list message and the type reloaded after a
 * delete. A successful save switches to the saved type's tab and reloads the types.
 */
package hu.calreno.dkp.presentation.measurement.list

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.events.EventAvailableMeasurementTypes
import hu.calreno.dkp.events.EventDeleteMeasurementSuccess
import hu.calreno.dkp.events.EventMeasurementListDataArrived
import hu.calreno.dkp.events.EventSaveMeasurementSuccess
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementPresenter
import hu.calreno.dkp.presentation.measurement.base.IBaseMeasurementActivity

import java.util.ArrayList

class MeasurementListPresenter : BaseMeasurementPresenter(), IMeasurementListPresenter {

    /**
     * Null until a tab is chosen; while it is null, the next types event selects a default tab.
     */
    private var selectedTab: MeasurementType? = null
    override fun configureScreen() {

        // Guest mode skips both the base setup and the loading.
        if(isGuestMode()) return
        super.configureScreen()
        // With no user selected the base has already left the screen.
        if (measurementInteractor.selectedUser == null) return
        // Reset so the types event picks a default tab again instead of keeping the previous one.
        selectedTab = null
        screen?.showLoader()
        // Runs off the main thread; the result is handled by the EventAvailableMeasurementTypes
        // handler.
        executor.execute {
            measurementInteractor.getAvailableMeasurementTypes()
        }
    }

    override fun showDeleteConfirmDialog(measurement: MeasurementModel) {
        // Users that can't be edited get a vibration and a not-editable dialog instead of the
        // delete confirmation.
        if(measurementInteractor.isSelectedUserEditable())
            (screen as? IMeasurementListActivity)?.showDeleteConfirmDialog(measurement)
        else {
            screen?.vibrate(100)
            (screen as? IBaseMeasurementActivity)?.showNotEditableDialog()
        }
    }

    override fun deleteMeasurementConfirmed(measurement: MeasurementModel) {
        // The list is reloaded later by the EventDeleteMeasurementSuccess handler.
        executor.execute {
            measurementInteractor.deleteMeasurement(measurement)
        }
    }

    /**
     * Moves the visible tab and loads its data, as if the user had tapped it.
     */
    private fun setSelectedTabProgrammatically(measurementType: MeasurementType) {
        (screen as? IMeasurementListActivity)?.setSelectedTab(measurementType)
        measurementTabClicked(measurementType)
    }

    override fun measurementTabClicked(selectedTab: MeasurementType) {
        screen?.showLoader()
        // Stored before the request, so the data handler picks the empty message that matches this
        // tab.
        this.selectedTab = selectedTab
        executor.execute {
            measurementInteractor.getMeasurementDataWidthDates(selectedTab)
        }
    }

    override fun measurementClicked(measurement: MeasurementModel) {
        (screen as? IBaseMeasurementActivity)?.modifyMeasurement(measurement)
    }

    fun onEventMainThread(event: EventAvailableMeasurementTypes) {
            screen?.hideLoader(true)
            (screen as? IMeasurementListActivity)?.configureAvailableMeasurementTypes(event.availableMeasurementType)
        // With no types, an empty list with the blood sugar message is shown, none of the branches
        // below match, and selectedTab stays null.
        if (event.availableMeasurementType.isEmpty()){
                (screen as? IMeasurementListActivity)?.showMeasurementList(ArrayList(), context.getString(R.string.no_blood_sugar_measurement))
        }
        // Example: types [INSULIN, NOTE] with no tab yet selects INSULIN.
        if(selectedTab == null) {
            if(event.availableMeasurementType.contains(MeasurementType.BLOOD_SUGAR))
                setSelectedTabProgrammatically(MeasurementType.BLOOD_SUGAR)
            else if(event.availableMeasurementType.contains(MeasurementType.CARBOHYDRATE))
                setSelectedTabProgrammatically(MeasurementType.CARBOHYDRATE)
            else if(event.availableMeasurementType.contains(MeasurementType.INSULIN))
                setSelectedTabProgrammatically(MeasurementType.INSULIN)
            else if(event.availableMeasurementType.contains(MeasurementType.NOTE))
                setSelectedTabProgrammatically(MeasurementType.NOTE)
        }
    }

    fun onEventMainThread(event: EventMeasurementListDataArrived) {
        screen?.hideLoader(true)

        (screen as? IMeasurementListActivity)?.showMeasurementList(event.measurementList,
            when (selectedTab) {
                // With no tab chosen, the blood sugar text is the fallback.
                null -> context.getString(R.string.no_blood_sugar_measurement)
                MeasurementType.BLOOD_SUGAR -> context.getString(R.string.no_blood_sugar_measurement)
                MeasurementType.CARBOHYDRATE -> context.getString(R.string.no_carbohydrate_measurement)
                MeasurementType.INSULIN -> context.getString(R.string.no_insulin_measurement)
                MeasurementType.NOTE -> context.getString(R.string.no_note)
            }
        )
    }

    fun onEventMainThread(event: EventDeleteMeasurementSuccess) {
        executor.execute {
            // Reloads the tab that was open; selectedTab must be set by now or the !! throws.
            measurementInteractor.getMeasurementDataWidthDates(selectedTab!!)
        }
    }

    override fun onEventMainThread(event: EventSaveMeasurementSuccess) {
        super.onEventMainThread(event)
        // Skips the tab switch and the types reload when isEditableMeasurement() is false.
        if(!isEditableMeasurement()) return

        // selectedTab is set here, so the types event that follows won't replace it with the
        // default tab.
        setSelectedTabProgrammatically(event.type)
        executor.execute {
            measurementInteractor.getAvailableMeasurementTypes()
        }
    }

}
