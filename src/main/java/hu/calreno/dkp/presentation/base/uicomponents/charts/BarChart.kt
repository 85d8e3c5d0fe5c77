/*
 * Draws a bar chart of 48 measurement slots over a dashed grid and maps taps back to the bar under
 * them. initBarChart stores the data and y-label positions, then requests a redraw. onDraw draws
 * the grid, x axis and bars, and drawBars rebuilds columnPositions with each drawn bar's
 * rectangle. chartClicked searches those rectangles, so a tap can only match a bar after at least
 * one draw. isInverted makes bars hang down from the top and switches their colouring.
 */
package hu.calreno.dkp.presentation.base.uicomponents.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.RectCoordinate
import hu.calreno.dkp.util.MeasurementHelper

import kotlin.math.abs
import kotlin.math.roundToInt

class BarChart : BaseChartView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * drawBars reads indices 0 to 47 directly, so a non-empty list needs at least 48 entries.
     */
    private var chartViewModel: ArrayList<ChartViewModelWrapper> = ArrayList()
    /**
     * Cleared and refilled on every drawBars pass; each entry's measurementIndex points back into
     * chartViewModel.
     */
    var columnPositions: ArrayList<RectCoordinate> = ArrayList()
    var isInverted: Boolean = false

    // Bar Paint
    private val barPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val brown: Int
    private val purple: Int
    private val yellow: Int

    init {
        brown = ContextCompat.getColor(context, R.color.brown)
        purple = ContextCompat.getColor(context, R.color.purple)
        yellow = ContextCompat.getColor(context, R.color.yellow)
    }

    /**
     * The first value of each label pair is used to measure text height and the second is used as
     * the grid line's y position in drawGrid.
     */
    fun initBarChart(chartViewModel: ArrayList<ChartViewModelWrapper>, labelPositions: ArrayList<Pair<Float, Float>>) {
        this.yAxisLabelPositions = labelPositions
        super.initChart()

        // With an empty list nothing is drawn at all, because onDraw also checks that
        // chartViewModel is not empty.
        hasData = chartViewModel.isNotEmpty()
        this.chartViewModel = chartViewModel

        // Paints
        xAxisLabelPaint.textSize = getXAxisTextSize()
        barPaint.color = brown

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Keep the previous size when the new one is zero
        canvasHeight = if (h != 0) h.toFloat() else oldh.toFloat()
        canvasWidth = if (w != 0) w.toFloat() else oldw.toFloat()
    }

    /**
     * The grid is drawn first so the axis and bars paint over it; super.onDraw runs after them.
     */
    override fun onDraw(canvas: Canvas?) {
        if (canvas != null && chartViewModel.isNotEmpty()) {

            drawGrid(canvas)

            if (hasData) {
                drawXAxis(canvas, isInverted)
                drawBars(canvas)
            }

            super.onDraw(canvas)
        }
    }

    private fun drawGrid(canvas: Canvas) {
        yAxisLabelPositions.forEach {
            // The line is lifted by half the label's text height so it sits level with the label
            // rather than on its baseline.
            val y = it.second -
                    ViewHelper.getTextHeight(xAxisLabelPaint, it.first.toString()).half()
            canvas.drawHorizontalDashedLine(0F, canvasWidth, y, gridPaint, gridLineDashGap)
        }
    }

    /**
     * When forceHideTooltip is true only a redraw is requested; onTouchPoint and
     * onTouchCartViewList are not changed here.
     */
    fun chartClicked(event: MotionEvent, forceHideTooltip: Boolean) {
        if (forceHideTooltip) {
            invalidate()
        } else {
            val coordinate: RectCoordinate? = getMeasurementFromCoordinate(
                event.x, event.y
            )

            if (coordinate != null) {
                // Both points sit on the bar's horizontal centre, for example left 10 and right 30
                // give x 20. When inverted, the first point is the bar's bottom; otherwise it is
                // the bar's top.
                val pair: Pair<Point, Point> = if (isInverted)
                    Pair(
                        Point(
                            (coordinate.left + (coordinate.right - coordinate.left).half()).roundToInt(),
                            coordinate.bottom.roundToInt()
                        ),
                        Point(
                            (coordinate.left + (coordinate.right - coordinate.left).half()).roundToInt(),
                            coordinate.top.roundToInt()
                        )
                    ) else
                    Pair(
                        Point(
                            (coordinate.left + (coordinate.right - coordinate.left).half()).roundToInt(),
                            coordinate.top.roundToInt()
                        ),
                        Point(
                            (coordinate.left + (coordinate.right - coordinate.left).half()).roundToInt(),
                            coordinate.bottom.roundToInt()
                        )
                    )

                onTouchPoint = pair
                onTouchCartViewList = chartViewModel[coordinate.measurementIndex]
            }
            // A redraw is requested even when no bar matched the tap.
            invalidate()
        }
    }

    /**
     * The tolerance is 15% of the canvas width, so a 1000 px canvas gives 150. The first bar with
     * a value that fits entirely inside the box of plus or minus 150 around the tap is taken. A
     * later bar replaces it only if both its left and right edges are horizontally closer to the
     * tap.
     */
    private fun getMeasurementFromCoordinate(clickX: Float, clickY: Float): RectCoordinate? {
        val approximation: Double = canvasWidth * 0.15
        var selectedColumnCoordinate: RectCoordinate? = null
        columnPositions.forEach { columnCoordinate ->
            if (selectedColumnCoordinate == null && chartViewModel[columnCoordinate.measurementIndex].value != null &&
                (clickX - approximation) < columnCoordinate.left && (clickX + approximation) > columnCoordinate.right &&
                (clickY - approximation) < columnCoordinate.bottom && (clickY + approximation) > columnCoordinate.top
            ) {
                selectedColumnCoordinate = columnCoordinate
            } else if (selectedColumnCoordinate != null && chartViewModel[columnCoordinate.measurementIndex].value != null &&
                abs(clickX - columnCoordinate.left) < abs(clickX - selectedColumnCoordinate!!.left) &&
                abs(clickX - columnCoordinate.right) < abs(clickX - selectedColumnCoordinate!!.right)
            ) {
                selectedColumnCoordinate = columnCoordinate
            }
        }
        return selectedColumnCoordinate
    }

    private fun drawBars(canvas: Canvas) {
        val xAxisFirstLabelX = ViewHelper.getTextWidth(xAxisLabelPaint, "0").half()
            .toFloat()
        val xAxisLastLabelWidth = xAxisLabelPositions.last().second
            .plus(ViewHelper.getTextWidth(xAxisLabelPaint, maxHour).half())

        // The span from the first label's centre to the right edge of the last label is split into
        // 44 equal slot widths.
        var flOneMinuteWidth = (xAxisLastLabelWidth - xAxisFirstLabelX) / 44

        val maxValue: Float = chartViewModel.filter { it.value != null }.maxByOrNull { it.value!! }?.value ?: 0F
        // Rounds the largest value up to a multiple of 10, so 23 becomes 30 and 40 stays 40.
        val maxValueCeiled = if (maxValue % 10F != 0F) maxValue + (10F - maxValue % 10F) else maxValue


        val xAxisHeight = MeasurementHelper.calculateXAxisHeight(isInverted, paddingBottom, paddingTop, xAxisLabelPaint)
        val textHeightx0 = ViewHelper.getTextHeight(xAxisLabelPaint, "0")
        // minY is the base for upward bars and maxY the base for inverted ones; height is the
        // usable drawing range between them.
        val minY = if (isInverted)
            canvasHeight - paddingBottom - textHeightx0.half() else
            canvasHeight - xAxisHeight - textHeightx0.half() + gridLineWidth.scale(2F)
        val maxY: Float = if (isInverted) {
            xAxisHeight + gridLineWidth.scale(2F)
        } else {
            (paddingTop + textHeightx0.half()).toFloat()
        }

        val height = minY - maxY
        // A gap of 10% of the slot on each side leaves bars 80% wide: a slot of 20 gives a gap of
        // 2 and a bar of 16.
        val gap = 0.1F * flOneMinuteWidth

        columnPositions.clear()
        barPaint.color = brown
        var measurementCount = 0F

        // measurementCount advances for every slot, including null ones, so a missing value leaves
        // an empty slot rather than shifting later bars left.
        for (i in 0..47) {
            // The last four columns share the space after the last x-axis label
            if (i == 44) {
                val xAxisSpecialLastLabelWidth = canvasWidth - xAxisLastLabelWidth
                val flSpecialOneIntervalWidth = xAxisSpecialLastLabelWidth / 4
                flOneMinuteWidth = flSpecialOneIntervalWidth
            }
            if (chartViewModel[i].value != null) {
                // The colour starts as brown and toggles between yellow and purple on each value
                // of at least 0.5. Smaller values keep whatever colour was last set.
                if (isInverted && chartViewModel[i].value!! >= 0.5F) {
                    barPaint.color = if (barPaint.color == yellow) purple
                    else yellow
                }

                //todo: kiemelés esetén kívűlre rakni....?

                val left = xAxisFirstLabelX + measurementCount + gap
                val right = left + flOneMinuteWidth - 2F * gap
                // An inverted zero is drawn as a quarter unit so a short stub still shows.
                val bottomY = if (isInverted && chartViewModel[i].value == 0F)
                    1F / 4F else chartViewModel[i].value!!
                // For example, value 15 with height 200 and a ceiling of 30 gives a bar 100 tall.
                val barHeight = bottomY * height / maxValueCeiled
                val top = if (isInverted) maxY else height - barHeight + maxY
                val bottom = if (isInverted) barHeight + maxY else minY

                // The bar is drawn as a plain rectangle over three quarters of its length at the
                // base end and a rounded rectangle over the half at the free end. Their overlap
                // hides the rounded corners at the base, so only the tip looks rounded.
                val columnheight = (bottom - top) / 2
                val rectTop = if (isInverted) top else top + columnheight/2
                val rectBottom = if (isInverted) bottom - columnheight else bottom
                val roundTop = if (isInverted) top + columnheight/2 else top
                val roundBottom = if (isInverted) bottom else bottom - columnheight


                val radius = 13F
                canvas.drawRect(left, rectTop, right, rectBottom, barPaint)
                canvas.drawRoundRect(left, roundTop, right, roundBottom, radius, radius, barPaint)

                // The full bar extent is stored with its slot index for tap lookup.
                columnPositions.add(RectCoordinate(top, bottom, left, right, i))
            }
            measurementCount += flOneMinuteWidth
        }
    }
}
