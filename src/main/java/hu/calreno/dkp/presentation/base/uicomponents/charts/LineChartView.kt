/*
 * Draws one blood-sugar line chart panel: a green band between two limit values, dashed grid lines
 * at the y-axis labels, an optional x axis, and measurement points joined by a line. configure
 * supplies the data and the neighbouring panels' points. configureMeasures supplies the y-axis
 * label positions and heights, and the green band calculation needs at least one label. Each
 * onDraw recomputes radii, band edges and point coordinates into circlePositions, then paints
 * them. chartClicked later hit-tests a touch against those same circlePositions and publishes the
 * touched element through onTouchPoint and onTouchCartViewList.
 */
package hu.calreno.dkp.presentation.base.uicomponents.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BloodSugarLevel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.CircleCoordinate
import hu.calreno.dkp.util.MeasurementHelper

import java.util.Calendar

class LineChartView: BaseChartView {
    private val lineWidth = 2F

    private var drawXAxis: Boolean = false

    private var xAxisHeight: Float = 0f

    private var circleRadius: Float = 0f

    private var circleInnerRadius: Float = 0f

    private var yAxisLargeLabelHeight = 0f

    private var yAxisNormalLabelHeight = 0f

    private var yAxisNormalLabelSize = 0f

    /**
     * Pixel y of the low limit (first) and of the normal limit (second). It is null when every
     * label is below the low limit; a first of 0 means the low limit was not located, and
     * drawGreenArea then draws no band.
     */
    private var greenAreaPosition: Pair<Float, Float>? = null

    /**
     * Shared by both discs of every point, so drawCircles sets its colour again before each draw.
     */
    private var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var greenZonePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.blue2)
        style = Paint.Style.STROKE
        strokeWidth = lineWidth
    }

    // Chart data
    private var dataList: ArrayList<ChartViewModelWrapper> = ArrayList()

    /**
     * A point from the following panel; second multiplies canvasWidth to push the point right of
     * this panel so the line continues past the edge.
     */
    private var nextChartFirstElement: Pair<ChartViewModelWrapper, Int>? = null

    /**
     * A point from the preceding panel; second multiplies canvasWidth to push the point left of
     * this panel's start.
     */
    private var previousChartLastElement: Pair<ChartViewModelWrapper, Int>? = null

    /**
     * Rebuilt on every draw in left-to-right order, with the previous panel's point first;
     * drawLines, drawCircles and chartClicked all read it.
     */
    private var circlePositions: ArrayList<CircleCoordinate> = ArrayList()

    /**
     * Values above the last y label are placed against highestMeasurement + 1 at the bottom edge.
     */
    private var highestMeasurement: Float = 0F

    private var heightWithPadding: Float = 0F

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * Only stores the inputs and requests a redraw; positions are computed on the next onDraw.
     */
    fun configure(list: ArrayList<ChartViewModelWrapper>,
                  nextChartFirstElement: Pair<ChartViewModelWrapper, Int>?,
                  previousChartLastElement: Pair<ChartViewModelWrapper, Int>?,
                  drawXAxis: Boolean = false) {
        initChart()
        this.drawXAxis = drawXAxis
        dataList = list
        this.nextChartFirstElement = nextChartFirstElement
        this.previousChartLastElement = previousChartLastElement
        // An empty list turns off lines and circles even when neighbour points are supplied.
        hasData = dataList.isNotEmpty()

        invalidate()
    }

    /**
     * Does not invalidate, so new measures appear on the next draw.
     */
    fun configureMeasures(measures: ChartMeasures) {
        yAxisLabelPositions = measures.yAxisLabelPositions
        highestMeasurement = measures.highestMeasurement
        yAxisLargeLabelHeight = measures.yAxisLargeLabelHeight
        yAxisNormalLabelHeight = measures.yAxisNormalLabelHeight
        yAxisNormalLabelSize = measures.yAxisNormalLabelSize
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Keeps the previous dimension when the new one is zero instead of collapsing the chart.
        canvasHeight = if (h == 0) oldh.toFloat() else h.toFloat()
        canvasWidth = if (w == 0) oldw.toFloat() else w.toFloat()
    }

    /**
     * Draw order:
     * green area
     * grid lines
     * x axis labels
     * lines between points
     * point circles
     */
    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }

        // Radii follow the width, so point size and the touch area in chartClicked change with the
        // view width.
        circleRadius = canvasWidth.scale( 0.02f)
        circleInnerRadius = canvasWidth.scale( 0.01f)

        heightWithPadding = canvasHeight - paddingTop - paddingBottom
        // Cleared each pass because calculateCirclePositions only appends.
        circlePositions.clear()

        if (drawXAxis) {
            // Without the axis, xAxisHeight keeps its last value, 0 until set;
            // calculateCirclePositions subtracts it from the bottom end position.
            xAxisHeight = MeasurementHelper.calculateXAxisHeight(false, paddingBottom, paddingTop, xAxisLabelPaint)
        }

        // Order matters: circle x positions read the x label positions computed here, and both the
        // band and the circles must exist before drawing.
        calculateXAxisLabelPositions()
        calculateGreenAreaYPositions()
        calculateCirclePositions()

        // Draw green zone
        drawGreenArea(canvas)

        // Draw grid
        drawGrid(canvas)

        // Draw X axis
        if (drawXAxis) {
            drawXAxis(canvas, false)
        }

        // Draw lines
        if (hasData) {
            drawLines(canvas)
        }

        // Draw circles
        if (hasData) {
            drawCircles(canvas)
        }

        super.onDraw(canvas)
    }

    private fun isLargeLabel(yAxisLabelIndex: Int): Boolean {
        // The first and last labels use the large label height when offsetting y positions.
        return yAxisLabelIndex == 0 || yAxisLabelIndex == yAxisLabelPositions.lastIndex
    }

    private fun calculateGreenAreaYPositions() {
        // Needs at least one label, because maxBy on an empty list returns null and !! throws. If
        // every label is below 4, no band is drawn.
        if (yAxisLabelPositions.maxBy { it.first }!!.first < MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT) {
            greenAreaPosition = null
            return
        }

        // Stands in for a label after the last one: the low limit value at the bottom padding
        // edge.
        val endPosition: Pair<Float, Float> = Pair(MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT, canvasHeight - paddingBottom)

        var startY4 = 0f
        var startY7 = 0f

        for (i in yAxisLabelPositions.indices) {
            val labelPairCurrent = yAxisLabelPositions[i]
            val labelPairNext: Pair<Float, Float> = if (i + 1 != yAxisLabelPositions.size) yAxisLabelPositions[i + 1] else endPosition

            val currentY4 = labelPairCurrent.second
            val nextY4 = labelPairNext.second

            val currentY7 = labelPairCurrent.second
            // Interpolates linearly from the current label's y toward the next label's y less a
            // label height, by (limit − current value) / (next value − current value); the ×100
            // and ÷100 cancel. Example: labels 3 at y 400 and 6 at y 200, normal height 20, limit
            // 4 give 400 + (180 − 400) × 1/3 ≈ 326.7.
            val nextY7 = labelPairNext.second

            // Calculate the Y position based on the value
            val calculatedY4 = currentY4 + ((nextY4.minus(if (isLargeLabel(i)) yAxisLargeLabelHeight else yAxisNormalLabelHeight) - currentY4) *
                    ((MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT - labelPairCurrent.first) * 100 / (labelPairNext.first - labelPairCurrent.first) / 100))

            val calculatedY7 = currentY7 + ((nextY7.minus(if (isLargeLabel(i)) yAxisLargeLabelHeight else yAxisNormalLabelHeight) - currentY7) *
                    ((MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT - labelPairCurrent.first) * 100 / (labelPairNext.first - labelPairCurrent.first) / 100))

            // The loop never breaks, so a later matching segment overwrites an earlier one, as at
            // a limit equal to a label value; when both limits fall in one segment only the low
            // limit is recorded.
            if (MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT >= labelPairCurrent.first && MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT <= labelPairNext.first) {
                startY4 = calculatedY4
            } else if (MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT >= labelPairCurrent.first && MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT <= labelPairNext.first) {
                startY7 = calculatedY7
            }
        }

        // first is the low limit y and second the normal limit y, which drawGreenArea uses as
        // bottom and top.
        greenAreaPosition = Pair(startY4, startY7)
    }

    private fun calculateCirclePositions() {
        // Pairs the last label with a value one above the highest measurement at the bottom edge,
        // above the x axis.
        val endPosition: Pair<Float, Float> = Pair(highestMeasurement + 1, canvasHeight - paddingBottom - xAxisHeight)
        // The x row ends at hour 24 on the right edge.
        val xEndPosition: Pair<Float, Float> = Pair(24f, canvasWidth)

        val maxHourValue = maxHour.toFloat()

        // Positions carry over to the next element when no label range matches
        var circleYPosition = 0f
        var circleXPosition = 0f

        // Runs two extra iterations: index size is the previous panel's last point and size + 1
        // the next panel's first point, each skipped when not supplied.
        for (i in 0..dataList.size + 1) {
            val currentData: ChartViewModelWrapper = if (i == dataList.lastIndex + 1 && previousChartLastElement != null) {
                previousChartLastElement!!.first

            } else if (i == dataList.lastIndex + 2 && nextChartFirstElement != null) {
                nextChartFirstElement!!.first

            } else if (i <= dataList.lastIndex) {
                dataList[i]

            } else {
                continue
            }

            // Elements with no entries get no point, so they are neither drawn nor touchable.
            if (currentData.everyChartView.isEmpty()) {
                continue
            }

            for (j in yAxisLabelPositions.indices) {
                val labelPairCurrent = yAxisLabelPositions[j]
                val labelPairNext: Pair<Float, Float> = if (j + 1 != yAxisLabelPositions.size) yAxisLabelPositions[j + 1] else endPosition

                // The value range is inclusive at both ends; value!! throws if the element has no
                // value.
                if ((currentData.value!! >= labelPairCurrent.first) && (currentData.value!! <= labelPairNext.first)) {
                    // calculate minus label size from y position
                    val calculatedY = labelPairCurrent.second - (if (isLargeLabel(j)) yAxisLargeLabelHeight else yAxisNormalLabelHeight).half()
                    // Interpolates between label centres, each offset by half the current label's
                    // height. Example: value 5 between labels 4 (centre 300) and 8 (centre 200)
                    // gives 300 + (200 − 300) × 1/4 = 275.
                    val calculatedY2 = labelPairNext.second - (if (isLargeLabel(j)) yAxisLargeLabelHeight else yAxisNormalLabelHeight).half()
                    // Calculate the Y position based on the value
                    circleYPosition = calculatedY + ((calculatedY2 - calculatedY) *
                            (((currentData.value!! - labelPairCurrent.first) * 100 / (labelPairNext.first - labelPairCurrent.first) / 100)))
                    break
                }
            }

            for (j in xAxisLabelPositions.indices) {
                val labelPairCurrent = xAxisLabelPositions[j]
                val labelPairNext: Pair<Float, Float> = if (j + 1 != xAxisLabelPositions.size) xAxisLabelPositions[j + 1] else xEndPosition

                // Placement uses only the first entry's time, and time!! throws if it is absent.
                val currentHourOfDay = currentData.everyChartView.first().time!!.get(Calendar.HOUR_OF_DAY).toFloat()
                val minuteOfHour = currentData.everyChartView.first().time!!.get(Calendar.MINUTE).toFloat()
                val addNextHour = if (currentHourOfDay >= (labelPairNext.first - 1)) 60f else 0f
                // Spans two hours of minutes. Example: hour 13:40 between labels 12 and 14 sets
                // addNextHour because 13 ≥ 13, giving (40 + 60) / 120 ≈ 0.83; 12:10 gives 10 / 120
                // ≈ 0.08.
                val timeInPercent = ((minuteOfHour + addNextHour) * 100 / 120 / 100)

                // Segments are half-open on the hour, so an hour equal to the next label belongs
                // to the next segment.
                if ((currentHourOfDay >= labelPairCurrent.first) && (currentHourOfDay < labelPairNext.first)) {
                    // add half label width to x position
                    val calculatedX = labelPairCurrent.second + ViewHelper.getTextWidth(xAxisLabelPaint, labelPairCurrent.first.toString()).half()
                    // The right-edge end position has no label text, so no half width is added.
                    val calculatedX2 = labelPairNext.second + if (labelPairNext != xEndPosition) ViewHelper.getTextWidth(xAxisLabelPaint, labelPairNext.first.toString()).half() else 0
                    // Calculate the X position based on the time
                    circleXPosition = calculatedX + (calculatedX2 - calculatedX) *
                            when {
                                // The fraction snaps to four steps: 0.83 maps to 0.81, 0.08 maps
                                // to 0.
                                timeInPercent < 0.25f -> 0f
                                timeInPercent < 0.5f -> 0.31f
                                timeInPercent < 0.75f -> 0.56f
                                else -> 0.81f
                            }

                    break
                }
            }

            val tempCircleXPosition = if (i == dataList.lastIndex + 1) {
                // The !! here is reached only when the neighbour was supplied, since the null case
                // continued above.
                circleXPosition - (canvasWidth * previousChartLastElement!!.second)

            } else if (i == dataList.lastIndex + 2) {
                circleXPosition + (canvasWidth * nextChartFirstElement!!.second)

            } else {
                circleXPosition
            }

            if (i == dataList.lastIndex + 1) {
                // Inserting at the front keeps the list in left-to-right order for drawLines.
                circlePositions.add(0, CircleCoordinate(tempCircleXPosition , circleYPosition, currentData))
            } else {
                circlePositions.add(CircleCoordinate(tempCircleXPosition , circleYPosition, currentData))
            }
        }
    }

    private fun drawGreenArea(canvas: Canvas) {
        // Skips when there is no band or the low limit was not located.
        if (greenAreaPosition == null || greenAreaPosition!!.first == 0f) {
            return
        }

        val startX = 0f
        val endX = canvasWidth

        greenZonePaint.color = ContextCompat.getColor(context, R.color.blood_sugar_normal_dark)

        // The rectangle's top is the normal limit y and its bottom the low limit y, spanning the
        // full width.
        canvas.drawRect(RectF(startX, greenAreaPosition!!.second, endX, greenAreaPosition!!.first), greenZonePaint)
    }

    private fun drawGrid(canvas: Canvas) {
        val startX = 0f
        val endX = canvasWidth

        var lastY = 0f

        for (i in yAxisLabelPositions.indices) {
            val labelPair = yAxisLabelPositions[i]

            // calculate minus label size from y position
            val calculatedY = labelPair.second - (if (isLargeLabel(i)) yAxisLargeLabelHeight else yAxisNormalLabelHeight).half()
            // Grid lines use the same label-centre offset as the circles, so points sit on the
            // line of their matching value.
            lastY = calculatedY

            canvas.drawHorizontalDashedLine(startX, endX, lastY, gridPaint, gridLineDashGap)
        }
    }

    private fun drawLines(canvas: Canvas) {

        var index = 0
        val path = Path()

        // Each point starts a subpath and draws to the following point, so consecutive points are
        // joined; the x offset by circleRadius matches the circle centres.
        circlePositions.forEach { coordinate ->
            index++

            path.moveTo(coordinate.circleXPosition - circleRadius, coordinate.circleYPosition)

            if (index != circlePositions.size) {
                circlePositions[index].also {
                    path.lineTo(it.circleXPosition - circleRadius, it.circleYPosition)
                }
            }
        }

        path.close()
        canvas.drawPath(path, linePaint)
    }

    private fun drawCircles(canvas: Canvas) {
        for (i in 0 until circlePositions.size) {
            // Only entries with a type get circles, though the line still passes through the
            // others.
            if (circlePositions[i].circle.type != null) {

                canvas.drawCircle(
                    circlePositions[i].circleXPosition - circleRadius,
                    circlePositions[i].circleYPosition,
                    circleRadius,
                    circlePaint.apply {
                        // A white outer disc is drawn first, then a smaller disc on top coloured
                        // by level.
                        color = ContextCompat.getColor(context, R.color.white)
                    })

                canvas.drawCircle(
                    circlePositions[i].circleXPosition - circleRadius,
                    circlePositions[i].circleYPosition,
                    circleInnerRadius,
                    circlePaint.apply {
                        // Throws if the element has no value.
                        color = when(MeasurementHelper.getBloodSugarLevel(circlePositions[i].circle.value!!)) {
                            BloodSugarLevel.LOW -> ContextCompat.getColor(context, R.color.red)
                            BloodSugarLevel.NORMAL -> ContextCompat.getColor(context, R.color.green2)
                            BloodSugarLevel.HIGH -> ContextCompat.getColor(context, R.color.blue3)
                        }
                    })
            }
        }
    }

    fun chartClicked(event: MotionEvent, forceHideTooltip: Boolean) {
        // Only redraws, without touching the stored touch state.
        if (forceHideTooltip) {
            invalidate()
            return
        }

        val eventX = event.x
        val eventY = event.y
        val touchPoint = Point(0, 0)

        // The hit box is a square extending circleRadius plus this padding from the stored point
        // position on each side.
        val touchPadding = circleRadius.scale(0.8f)

        for (coordinate in circlePositions) {
            if (coordinate.circleXPosition - (circleRadius + touchPadding) <= eventX &&
                coordinate.circleXPosition + (circleRadius + touchPadding) >= eventX) {
                if (coordinate.circleYPosition - (circleRadius + touchPadding) <= eventY &&
                    coordinate.circleYPosition + (circleRadius + touchPadding) >= eventY) {

                    // touchPoint starts at (0, 0), and a hit replaces it only if it is closer to
                    // the touch on both axes.
                    if (Math.abs(coordinate.circleXPosition - eventX) < Math.abs(touchPoint.x - eventX) &&
                        Math.abs(coordinate.circleYPosition - eventY) < Math.abs(touchPoint.y - eventY)) {
                        touchPoint.x = (coordinate.circleXPosition - circleRadius).toInt()
                        touchPoint.y = coordinate.circleYPosition.toInt()
                    }

                    // The tooltip shows the touched element's entries.
                    val list = coordinate.circle

                    val valueStr = StringBuilder()
                    for (it in list.everyChartView) {
                        valueStr.append(" ")
                        valueStr.append(it.value)
                    }

                    // Overwritten on every hit, so the last matching point in list order supplies
                    // the tooltip list.
                    onTouchPoint = Pair(touchPoint, touchPoint)
                    onTouchCartViewList = list
                }
            }
        }

        // Redraws so the base view can show the updated touch state.
        invalidate()
    }
}
