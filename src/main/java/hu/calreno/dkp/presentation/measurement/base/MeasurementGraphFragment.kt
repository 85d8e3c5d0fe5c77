/*
 * Fragment that supplies a measurement graph layout to its base class and accepts insulin, blood
 * sugar and carbohydrate chart data through configureCharts.
 */
package hu.calreno.dkp.presentation.measurement.base

import hu.belnenia.cvframeworklibrary.presentation.base.CvFragment
import hu.calreno.dkp.R
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.IFormatter
import org.koin.android.ext.android.inject

class MeasurementGraphFragment : CvFragment(), IDateHelper {

    override fun getLayout(): Int =
        R.layout.component_measurement_graph_list_item
    /**
     * Koin resolves this lazily on first access, so a missing IFormatter binding fails only when
     * the formatter is first used.
     */
    private val formatter by inject<IFormatter>()

    override fun initContent() {
    }

    /**
     * Each list holds one measurement type; drawBloodSugarXAxis is false unless the caller passes
     * true.
     */
    fun configureCharts(
        insulinMeasurements: ArrayList<ChartViewModelWrapper>,
        bloodSugarMeasurements: ArrayList<ChartViewModelWrapper>,
        carbohydrateMeasurements: ArrayList<ChartViewModelWrapper>,
        drawBloodSugarXAxis: Boolean = false
    ) {
    }
}
