/*
 * Loads blood sugar, carbohydrate and insulin measurements on a background executor, then lays
 * them out per day for the graph screen. configureScreen starts both loads, and each result comes
 * back through its own main-thread event handler. The measurement handler splits readings by type
 * and buckets each one into a day entry and a time slot. setChartValues then fills each slot's
 * value, and the handler sends the result with per-type maxima to the screen. A saved measurement
 * triggers the same load again.
 */
package hu.calreno.dkp.presentation.measurement.graph

import hu.calreno.dkp.enums.ChartType
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.events.EventAllAvarageMeasurementType
import hu.calreno.dkp.events.EventGetMeasurementsSuccess
import hu.calreno.dkp.events.EventSaveMeasurementSuccess
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.ChartViewModel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementPresenter

import java.util.Date

class MeasurementGraphPresenter : BaseMeasurementPresenter(), IMeasurementGraphPresenter,
    IModelConverter {

    /**
     * Falls back to an empty string when the session yields no user name.
     */
    override val userName: String
        get() = ClientSession.checkNonNull { it.userName } ?: ""

    override fun configureScreen() {
        // In guest mode, returning before the base setup means nothing is loaded.
        if (isGuestMode()) return

        super.configureScreen()
        // With no user selected the base has already left the screen.
        if (measurementInteractor.selectedUser == null) return
        configure()
    }

    /**
     * Shows the loader and submits two separate tasks. The measurement result later hides the
     * loader, but the averages result does not touch it.
     */
    private fun configure() {
        screen?.showLoader()
        executor.execute {
            measurementInteractor.getMeasurementData(
                null,
                MeasurementType.BLOOD_SUGAR,
                MeasurementType.CARBOHYDRATE,
                MeasurementType.INSULIN
            )
        }

        executor.execute {
            measurementInteractor.getAllAvarageMeasurementType()
        }
    }

    fun onEventMainThread(event: EventGetMeasurementsSuccess) {
        screen?.let {
            // An empty list gets an empty chart with zero maxima, and the loader is hidden. The
            // early return is needed because first() below throws on an empty list.
            if (event.measurements.isEmpty()) {
                screen?.hideLoader()
                (screen as? IMeasurementGraphActivity)?.showData(
                    ArrayList(),
                    ArrayList(),
                    0f,
                    0f,
                    0f
                )
                return
            }

            val measurements = ArrayList(event.measurements).toChartViewModelList()
            val resultList =
                ArrayList<Pair<Date, Triple<ArrayList<ChartViewModel>, ArrayList<ChartViewModel>, ArrayList<ChartViewModel>>>>()
            val bloodSugarList = ArrayList<ChartViewModel>()
            val insulinList = ArrayList<ChartViewModel>()
            val carboList = ArrayList<ChartViewModel>()

            var actualDay = measurements.first().time!!
            for (index in 0 until measurements.size) {
                // The !! throws if a reading has no type. Types other than these three are
                // dropped.
                when (measurements[index].type!!) {
                    ChartType.INSULIN -> {
                        insulinList.add(measurements[index])
                    }

                    ChartType.BLOOD_SUGAR -> {
                        bloodSugarList.add(measurements[index])
                    }

                    ChartType.CARBOHYDRATE -> {
                        carboList.add(measurements[index])
                    }

                    else -> {

                    }
                }
            }

            if (resultList.isEmpty()) {
                resultList.add(Pair(actualDay.time, Triple(insulinList, bloodSugarList, carboList)))
            }

            val result =
                ArrayList<Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>>()

            // Each carbohydrate reading goes into the day entry that isSameDay matches, or into a
            // new entry with three empty slot lists. Within that entry it joins the third list at
            // the slot index from getPositionFromTime. For example, two readings on one day share
            // one entry, while a reading on another day adds a second entry.
            for (index in 0 until carboList.size) {
                var dayEntry = result.firstOrNull {
                    isSameDay(
                        it.first,
                        carboList[index].time!!.time
                    )
                }
                if (dayEntry == null) {
                    dayEntry = Pair(
                        carboList[index].time!!.time, Triple(
                            getEmptyChartDayModel(),
                            getEmptyChartDayModel(),
                            getEmptyChartDayModel()
                        )
                    )
                    result.add(dayEntry)
                }
                // In every day entry, first holds insulin, second holds blood sugar and third
                // holds carbohydrate. The chart code below depends on this order.
                dayEntry.second.third[getPositionFromTime(carboList[index])].everyChartView.add(
                    carboList[index]
                )
            }

            // Insulin readings fill the first list, using the same find-or-create day lookup.
            for (index in 0 until insulinList.size) {
                var dayEntry = result.firstOrNull {
                    isSameDay(
                        it.first,
                        insulinList[index].time!!.time
                    )
                }
                if (dayEntry == null) {
                    dayEntry = Pair(
                        insulinList[index].time!!.time, Triple(
                            getEmptyChartDayModel(),
                            getEmptyChartDayModel(),
                            getEmptyChartDayModel()
                        )
                    )
                    result.add(dayEntry)
                }
                dayEntry.second.first[getPositionFromTime(insulinList[index])].everyChartView.add(
                    insulinList[index]
                )
            }

            // Blood sugar readings fill the second list in the same way.
            for (index in 0 until bloodSugarList.size) {
                var dayEntry = result.firstOrNull {
                    isSameDay(
                        it.first,
                        bloodSugarList[index].time!!.time
                    )
                }
                if (dayEntry == null) {
                    dayEntry = Pair(
                        bloodSugarList[index].time!!.time, Triple(
                            getEmptyChartDayModel(),
                            getEmptyChartDayModel(),
                            getEmptyChartDayModel()
                        )
                    )
                    result.add(dayEntry)
                }
                dayEntry.second.second[getPositionFromTime(bloodSugarList[index])].everyChartView.add(
                    bloodSugarList[index]
                )
            }

            // This must run before the maxima loop, because that loop reads the slot values it
            // sets.
            setChartValues(result)

            // Takes the largest slot value across all days, skipping slots with a null value. It
            // stays 0 when no slot has a value.
            var maxBloodSugar = 0f
            var maxInsulinSugar = 0f
            for (item in result) {
                val insulinMax =
                    item.second.first.filter { it.value != null }.maxByOrNull { it.value!! }?.value
                        ?: 0f
                maxInsulinSugar = if (maxInsulinSugar < insulinMax) insulinMax else maxInsulinSugar

                val bloodSugarMax =
                    item.second.second.filter { it.value != null }.maxByOrNull { it.value!! }?.value
                        ?: 0f
                maxBloodSugar = if (maxBloodSugar < bloodSugarMax) bloodSugarMax else maxBloodSugar
            }

            // Orders days newest first, keyed by the date of the first reading that created each
            // entry. If the blood sugar maximum is zero, 33.3 is sent instead. The carbohydrate
            // maximum is taken from the raw readings rather than from the slots.
            if (result.size > 1) result.sortByDescending { it.first }
            (screen as? IMeasurementGraphActivity)?.showData(
                result,
                ArrayList<BloodSugarMeasurementModel>(),
                if (maxBloodSugar == 0f) 33.3f else maxBloodSugar,
                maxInsulinSugar,
                carboList.maxByOrNull { it.value ?: 0f }?.value ?: 0f
            )
            screen?.hideLoader()
        }
    }

    /**
     * Insulin and blood sugar slots get their value from setChartAvarage. Carbohydrate slots take
     * the largest reading instead: for [null, 12, 30] the null is ranked as 0 and the value
     * becomes 30. A slot with no non-null reading becomes null.
     */
    private fun setChartValues(resultList: ArrayList<Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>>) {
        for (day in resultList) {
            for (hour in day.second.first) {
                setChartAvarage(ChartType.INSULIN, hour)
            }
            for (hour in day.second.second) {
                setChartAvarage(ChartType.BLOOD_SUGAR, hour)
            }
            for (hour in day.second.third) {
                hour.type = ChartType.CARBOHYDRATE
                hour.value =
                    if (hour.everyChartView.any { it.value != null }) hour.everyChartView.map { it.value }
                        .maxByOrNull { it ?: 0f } else null
            }
        }
    }

    /**
     * After the base handling, this reloads everything so the new measurement appears.
     */
    override fun onEventMainThread(event: EventSaveMeasurementSuccess) {
        super.onEventMainThread(event)
        configure()
    }

    /**
     * Forwards the average list only when the screen is a graph activity.
     */
    fun onEventMainThread(event: EventAllAvarageMeasurementType) {
        (screen as? IMeasurementGraphActivity)?.showAvarage(event.list)
    }
}
