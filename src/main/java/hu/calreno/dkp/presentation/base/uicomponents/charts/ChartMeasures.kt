/*
 * Mutable holder for y-axis label positions, label heights and size, and the highest measurement.
 */
package hu.calreno.dkp.presentation.base.uicomponents.charts

data class ChartMeasures(
    var yAxisLabelPositions: ArrayList<Pair<Float, Float>>,
    var highestMeasurement: Float,
    var yAxisLargeLabelHeight: Float,
    var yAxisNormalLabelHeight: Float,
    var yAxisNormalLabelSize: Float
)
