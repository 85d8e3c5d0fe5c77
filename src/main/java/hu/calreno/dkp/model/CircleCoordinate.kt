/*
 * Data class placing a chart wrapper at an x and y position.
 */
package hu.calreno.dkp.model

data class CircleCoordinate(
        var circleXPosition: Float,
        var circleYPosition: Float,
        var circle: ChartViewModelWrapper):BaseChartCoordinate() {

}
