/*
 * Binds each row of a chart list from adapterList, where each entry pairs a Date with either three
 * chart lists (insulin, blood sugar, carbohydrate) or, when isGraphView is false, a single blood
 * sugar list. Each bind sets graph heights, passes the formatter and optional label positions or
 * measures to each chart, and configures the blood sugar line with the nearest valued point found
 * in earlier and later rows. A touch release on any chart is passed to the same chart in the
 * previous, current and next rows, which are found through layoutManager. The public fields are
 * read on every bind and every tap, so they need to be set before rows are bound.
 */
package hu.calreno.dkp.presentation.measurement.base

import android.graphics.Paint
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.ChartType
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.presentation.base.uicomponents.charts.BarChart
import hu.calreno.dkp.presentation.base.uicomponents.charts.ChartDateIndicator
import hu.calreno.dkp.presentation.base.uicomponents.charts.ChartMeasures
import hu.calreno.dkp.presentation.base.uicomponents.charts.LineChartView
import hu.calreno.dkp.util.IFormatter
import hu.calreno.dkp.util.MeasurementHelper
import java.util.Date

/**
 * isGraphView selects which of the two entry shapes adapterList holds, and every bind and
 * neighbour lookup casts entries by it.
 */
class MeasurementGraphListAdapter(val formatter: IFormatter, var isGraphView: Boolean) : CvListAdapter() {

    var bloodSugarChartMeasures: ChartMeasures? = null
    var insulinChartLabelPositions: ArrayList<Pair<Float, Float>>? = null
    var carbohydrateChartLabelPositions: ArrayList<Pair<Float, Float>>? = null
    /**
     * While this is null, chartClicked finds no rows and taps have no effect on any chart.
     */
    var layoutManager: LinearLayoutManager? = null
    /**
     * When false, the insulin chart is neither configured nor given a touch listener. When both
     * flags are false, the blood sugar chart receives true as its last configure argument.
     */
    var isAnyInsulinMeasurement: Boolean = true
    var isAnyCarbohydrateMeasurement: Boolean = true

    override fun getLayout(): Int = R.layout.component_measurement_graph_list_item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            // The last row gets zero left padding. Every other row is padded by the width of a "0"
            // drawn at the chart label text size.
            val indicatorPadding = if (position == adapterList.lastIndex) 0 else {
                val paint = Paint().apply { textSize = this@MeasurementGraphListAdapter.context.resources.getDimension(R.dimen.text_chart_label) }
                ViewHelper.getTextWidth(paint, "0")
            }
            findViewById<ChartDateIndicator>(R.id.dateIndicator).setPadding(indicatorPadding, 0, 0, 0)
            if (isGraphView) {
                // The Triple holds the insulin list first, then the blood sugar list, then the
                // carbohydrate list.
                val item = adapterList[position] as Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>
                // Heights are set from both flags before any chart is configured.
                MeasurementHelper.setGraphHeights(isAnyInsulinMeasurement, isAnyCarbohydrateMeasurement, findViewById<BarChart>(R.id.insulinChart), findViewById<LineChartView>(R.id.bloodSugarChart), findViewById<BarChart>(R.id.carbohydrateChart))
                if (isAnyInsulinMeasurement) {
                    findViewById<BarChart>(R.id.insulinChart).run {
                        formatter = this@MeasurementGraphListAdapter.formatter
                        isInverted = true
                        // Without label positions, initBarChart is skipped, and the chart keeps
                        // whatever it was bound with before.
                        if (insulinChartLabelPositions != null) {
                            initBarChart(item.second.first, insulinChartLabelPositions!!)
                        }
                        // The tap is forwarded to the neighbouring items as well, so their tooltips get hidden
                        setOnTouchListener { _, event ->
                            if (event?.action == MotionEvent.ACTION_UP) {
                                // Neighbours receive forceHideTooltip as true and the tapped row
                                // receives false. At the first or last row, one neighbour position
                                // has no view and is skipped.
                                chartClicked(position - 1, event, ChartType.INSULIN, true)
                                chartClicked(position, event, ChartType.INSULIN, false)
                                chartClicked(position + 1, event, ChartType.INSULIN, true)
                            }
                            // Returning true consumes every touch event, not only the release.
                            true
                        }
                    }
                }
                // In graph view the blood sugar chart is always configured, whichever flags are
                // false.
                findViewById<LineChartView>(R.id.bloodSugarChart).run {
                    formatter = this@MeasurementGraphListAdapter.formatter
                    if (bloodSugarChartMeasures != null) {
                        configureMeasures(bloodSugarChartMeasures!!)
                    }
                    // The arguments are this row's blood sugar list, the nearest earlier and later
                    // valued points with their distance in rows, and whether both bar charts are
                    // absent.
                    configure(item.second.second, getPreviousItem(position), getNextItem(position), !isAnyInsulinMeasurement && !isAnyCarbohydrateMeasurement)
                    setOnTouchListener { _, event ->
                        if (event?.action == MotionEvent.ACTION_UP) {
                            chartClicked(position - 1, event, ChartType.BLOOD_SUGAR, true)
                            chartClicked(position, event, ChartType.BLOOD_SUGAR, false)
                            chartClicked(position + 1, event, ChartType.BLOOD_SUGAR, true)
                        }
                        true
                    }
                }
                if (isAnyCarbohydrateMeasurement) {
                    findViewById<BarChart>(R.id.carbohydrateChart).run {
                        formatter = this@MeasurementGraphListAdapter.formatter
                        if (carbohydrateChartLabelPositions != null) {
                            initBarChart(item.second.third, carbohydrateChartLabelPositions!!)
                        }
                        setOnTouchListener { _, event ->
                            if (event?.action == MotionEvent.ACTION_UP) {
                                chartClicked(position - 1, event, ChartType.CARBOHYDRATE, true)
                                chartClicked(position, event, ChartType.CARBOHYDRATE, false)
                                chartClicked(position + 1, event, ChartType.CARBOHYDRATE, true)
                            }
                            true
                        }
                    }
                }
                findViewById<ChartDateIndicator>(R.id.dateIndicator).configure(item.first)
            } else {
                // In list mode, each entry carries only the blood sugar list.
                val item = adapterList[position] as Pair<Date, ArrayList<ChartViewModelWrapper>>
                findViewById<LineChartView>(R.id.bloodSugarChart).run {
                    // The chart is stretched to the full height of its constraint, since no bar
                    // charts share the row.
                    val params = findViewById<LineChartView>(R.id.bloodSugarChart).layoutParams as ConstraintLayout.LayoutParams
                    params.matchConstraintPercentHeight = 1f
                    layoutParams = params
                    formatter = this@MeasurementGraphListAdapter.formatter
                    if (bloodSugarChartMeasures != null) {
                        configureMeasures(bloodSugarChartMeasures!!)
                    }
                    configure(item.second, getPreviousItem(position), getNextItem(position), !isAnyInsulinMeasurement && !isAnyCarbohydrateMeasurement)
                    setOnTouchListener { _, event ->
                        if (event?.action == MotionEvent.ACTION_UP) {
                            chartClicked(position - 1, event, ChartType.BLOOD_SUGAR, true)
                            chartClicked(position, event, ChartType.BLOOD_SUGAR, false)
                            chartClicked(position + 1, event, ChartType.BLOOD_SUGAR, true)
                        }
                        true
                    }
                }
                findViewById<ChartDateIndicator>(R.id.dateIndicator).configure(item.first)
            }
        }
    }

    /**
     * Only rows that layoutManager currently has laid out are found. The code expects the row's
     * first child to be a container holding the insulin chart at index 0, blood sugar at 1 and
     * carbohydrate at 2. ChartType values other than these three are ignored.
     */
    private fun chartClicked(position: Int, event: MotionEvent, measurementType: ChartType, forceHideTooltip: Boolean) {
        val listItem: ConstraintLayout? = layoutManager?.findViewByPosition(position) as? ConstraintLayout
        if (listItem != null) {
            val chartContainer = listItem.getChildAt(0) as ConstraintLayout
            when (measurementType) {
                ChartType.INSULIN -> (chartContainer.getChildAt(0) as BarChart).chartClicked(event, forceHideTooltip)
                ChartType.CARBOHYDRATE -> (chartContainer.getChildAt(2) as BarChart).chartClicked(event, forceHideTooltip)
                ChartType.BLOOD_SUGAR -> (chartContainer.getChildAt(1) as LineChartView).chartClicked(event, forceHideTooltip)
                else -> {}
            }
        }
    }

    /**
     * The method walks backwards from the row before position. It returns a copy of the first
     * entry with a non-null value from the nearest row that has one, paired with that row's
     * distance. For example, at position 5, if row 4 has no values and row 3 does, the result is
     * row 3's first valued entry with distance 2. Row 0 and rows with no earlier values give null.
     */
    private fun getPreviousItem(position: Int): Pair<ChartViewModelWrapper, Int>? {
        if (position - 1 < 0) {
            return null
        }
        var index = 0
        for (i in position - 1 downTo 0) {
            ++index
            var item: ChartViewModelWrapper?
            if (isGraphView) {
                item = (adapterList[i] as Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>).second.second.find { ch -> ch.value != null }
            } else {
                item = (adapterList[i] as Pair<Date, ArrayList<ChartViewModelWrapper>>).second.find { ch -> ch.value != null }
            }
            if (item != null) {
                // A copy is returned instead of the entry held in adapterList.
                return Pair(item.clone() as ChartViewModelWrapper, index)
            }
        }
        return null
    }

    /**
     * This mirrors getPreviousItem going forwards, but it takes the last valued entry of the
     * nearest later row. For example, at position 2, if row 3 has values, the result is the last
     * valued entry of row 3 with distance 1. The final row, or a row with no later values, gives
     * null.
     */
    private fun getNextItem(position: Int): Pair<ChartViewModelWrapper, Int>? {
        if (position + 1 == adapterList.size) {
            return null
        }
        var index = 0
        for (i in position + 1 until adapterList.size) {
            ++index
            var item: ChartViewModelWrapper?
            if (isGraphView) {
                item = (adapterList[i] as Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>).second.second.findLast { ch -> ch.value != null }
            } else {
                item = (adapterList[i] as Pair<Date, ArrayList<ChartViewModelWrapper>>).second.findLast { ch -> ch.value != null }
            }
            if (item != null) {
                return Pair(item.clone() as ChartViewModelWrapper, index)
            }
        }
        return null
    }

}
