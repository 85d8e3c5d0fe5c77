/*
 * Declares the view contract for the measurement graph screen. It extends the base measurement
 * screen with two callbacks: one for chart data and one for averages.
 */
package hu.calreno.dkp.presentation.measurement.graph

import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.MeasurementAvarageModel
import hu.calreno.dkp.presentation.measurement.base.IBaseMeasurementActivity
import java.util.Date

interface IMeasurementGraphActivity : IBaseMeasurementActivity {

    /**
     * Each chart entry pairs a date with three series lists. The entries arrive with the full
     * blood sugar list and the three highest values.
     */
    fun showData(
        chartData: ArrayList<Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>>,
        allBloodSugarMeasurement: ArrayList<BloodSugarMeasurementModel>,
        highestBloodSugarMeasurement: Float,
        highestInsulinMeasurement: Float,
        highestCarbohydrateMeasurement: Float
    )

    fun showAvarage(list: ArrayList<MeasurementAvarageModel>)
}
