/*
 * Presenter for an average blood sugar screen. A tab click asks the measurement interactor, on the
 * executor, for average data for that period. The result comes back as an
 * EventMeasurementAvarageData, which is handled on the main thread. That handler shows the summary
 * model, then groups blood sugar points by day into time slots, averages each slot, sorts the days
 * and passes them to the screen with the highest value. lastSelectedTab must be set by a tab click
 * before a save-success event arrives, since that handler reloads it.
 */
package hu.calreno.dkp.presentation.measurement.avaragebloodsugar

import hu.calreno.dkp.enums.ChartType
import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.events.EventMeasurementAvarageData
import hu.calreno.dkp.events.EventSaveMeasurementSuccess
import hu.calreno.dkp.model.ChartViewModel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementPresenter
import java.util.Date

class AverageBloodSugarMeasurementPresenter : BaseMeasurementPresenter(), IAverageBloodSugarMeasurementPresenter {

    /**
     * This is lateinit, so reading it before any tabClicked call throws.
     */
    private lateinit var lastSelectedTab: MeasurementAvarageType

    override fun configureScreen() {
        // In guest mode neither base setup nor the default tab selection runs.
        if (isGuestMode()) return
        super.configureScreen()

        (screen as? IAverageBloodSugarMeasurementActivity)?.set7DaysTab()
    }

    override fun tabClicked(selectedTab: MeasurementAvarageType) {
        lastSelectedTab = selectedTab
        executor.execute {
            measurementInteractor.getMeasurementAvarageData(selectedTab)
        }
    }

    private fun calculateMeasurementChartViews(measurementsRaw: ArrayList<MeasurementModel>?) {
        var roundedMax = 0f
        val measurements = ArrayList<Pair<Date, ArrayList<ChartViewModelWrapper>>>()
        if (measurementsRaw.isNullOrEmpty()) {
            (screen as? IAverageBloodSugarMeasurementActivity)?.showMeasurements(
                measurements,
                roundedMax
            )
            return
        }

        // Group the blood sugar measurements by day, placing each into its time slot
        val finalList = ArrayList(measurementsRaw).toChartViewModelList()
        // A point joins the first pair whose date falls on the same day; otherwise a new pair with
        // empty slots is appended and filled.
        finalList.filter { it.type == ChartType.BLOOD_SUGAR }.forEach {
            val measurement =
                measurements.firstOrNull { m -> isSameDay(m.first, it.time!!.time) }
                    ?: getEmptyBloodDayBloodModel(it).apply {
                        measurements.add(this)
                    }
            // getPositionFromTime chooses which of the day's slot wrappers receives the point.
            measurement.second[getPositionFromTime(it)].everyChartView.add(it)
        }

        measurements.forEach {
            it.second.forEach { ch ->
                setChartAvarage(ChartType.BLOOD_SUGAR, ch)
            }
        }

        // Days are appended in arrival order, so they are sorted here by their key date.
        if (measurements.size > 1) measurements.sortBy { it.first }

        // This takes the largest non-null slot value over all days, with no rounding applied; it
        // stays 0 when every slot is empty.
        measurements.map { it.second }.forEach {
            val possibleMax = it.mapNotNull { m -> m.value }.maxOrNull() ?: 0f
            if (roundedMax < possibleMax) roundedMax = possibleMax
        }

        (screen as? IAverageBloodSugarMeasurementActivity)?.showMeasurements(
            measurements,
            roundedMax
        )
    }

    fun onEventMainThread(event: EventMeasurementAvarageData) {
        (screen as? IAverageBloodSugarMeasurementActivity)?.showContent(event.model)
        calculateMeasurementChartViews(event.model.measurements)
    }

    override fun onEventMainThread(event: EventSaveMeasurementSuccess) {
        super.onEventMainThread(event)
        // This refetches the last chosen tab so the chart includes the newly saved measurement.
        tabClicked(lastSelectedTab)
    }

    private fun getEmptyBloodDayBloodModel(ch: ChartViewModel): Pair<Date, ArrayList<ChartViewModelWrapper>> {
        // The day key is the timestamp of the first point seen for that day.
        return Pair(ch.time!!.time, getEmptyChartDayModel())
    }
}
