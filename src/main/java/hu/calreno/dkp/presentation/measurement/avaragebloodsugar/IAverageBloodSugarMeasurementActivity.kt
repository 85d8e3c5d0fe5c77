/*
 * Screen contract that the presenter drives: it selects the seven-day tab at setup, shows the
 * averages summary, and receives per-day slot lists together with the highest averaged value.
 */
package hu.calreno.dkp.presentation.measurement.avaragebloodsugar

import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.MeasurementAvarageModel
import hu.calreno.dkp.presentation.base.IBaseScreen
import java.util.Date

interface IAverageBloodSugarMeasurementActivity : IBaseScreen {

    fun set7DaysTab()

    fun showContent(model: MeasurementAvarageModel)

    fun showMeasurements(
        chartData: ArrayList<Pair<Date, ArrayList<ChartViewModelWrapper>>>,
        highestBloodSugarMeasurement: Float
    )
}
