/*
 * Draws the vertical value axis beside a chart as a custom View, in one of two modes chosen
 * through configure: a bar-chart axis whose top value is rounded up to a multiple of ten, or a
 * line-chart axis that labels even values and shades a band between the blood-sugar limits.
 * configure stores the settings and invalidates the view. onDraw then rebuilds yAxisLabelPositions
 * from scratch, optionally measures and labels the x-axis strip, and draws the axis. It finally
 * hands the positions and label sizes to the drawFinished callback once. The canvas size used
 * throughout comes only from onSizeChanged.
 */
package hu.calreno.dkp.presentation.base.uicomponents.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.util.MeasurementHelper
import kotlin.math.ceil
import kotlin.math.roundToInt

class ChartYAxisView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //Chart properties
    var isLineChartAxis = false
    var highestMeasurement = 0.0f
    /**
     * When false, onDraw leaves xAxisHeight at its last computed value, which starts at 0.
     */
    var isNeedToCalculateXAxisHeight = false
    private var xAxisHeight = 0.0f
    var isInverted = false

    //Canvas of view
    private var canvasWidth = 0.0f
    private var canvasHeight = 0.0f


    //Measures of labels
    private var heightWithPadding = 0.0f
    private var yAxisDefaultLabelHeight = 0.0f
    private var yAxisLargeLabelWidth = 0.0f
    private var yAxisLargeLabelSize = 0.0f
    private var yAxisNormalLabelHeight = 0.0f
    private var yAxisNormalLabelSize = 0.0f
    private var yAxisLargeLabelHeight = 0.0f
    private var yAxisNormalLabelWidth = 0.0f
    private var yAxisStartXPosition = 0.0f
    private var yAxisWidth = 0.0f
    /**
     * One-shot callback: onDraw clears it after the first call, so it fires once per configure.
     */
    private var drawFinished: ((ChartMeasures, Float) -> Unit)? = null
    /**
     * Holds the y of the low limit as first and the y of the normal limit as second, or null when
     * no band fits the axis.
     */
    private var greenAreaPosition: Pair<Float, Float>? = null


    //Paint
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = resources.getDimension(R.dimen.text_chart_label)
        color = ContextCompat.getColor(context, R.color.grey2)
    }
    private val timeLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = resources.getDimension(R.dimen.text_detail)
        color = ContextCompat.getColor(context, R.color.grey2)
    }

    private val yAxisLabelPositions: ArrayList<Pair<Float, Float>> = arrayListOf() // value to y position

    fun configure(
        isLineChartAxis: Boolean,
        highestMeasurement: Float,
        isNeedToCalculateXAxisHeight: Boolean,
        isInverted: Boolean = false,
        drawFinished: ((ChartMeasures, Float) -> Unit)? = null
    ) {
        this.isLineChartAxis = isLineChartAxis
        this.highestMeasurement = highestMeasurement
        this.isNeedToCalculateXAxisHeight = isNeedToCalculateXAxisHeight
        this.isInverted = isInverted
        this.drawFinished = drawFinished

        if (!isLineChartAxis) {
            // The length comes from the Float's text, decimal part included, so 5.0f gives "5.0"
            // and 120.0f gives "120.0".
            if (highestMeasurement.toString().length >= 3) {
                labelPaint.textSize = resources.getDimension(R.dimen.text_detail)
                timeLabelPaint.textSize = resources.getDimension(R.dimen.text_small)
            }
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero dimension falls back to the previous one, so an earlier valid size is kept.
        canvasHeight = if (h != 0) h.toFloat() else oldh.toFloat()
        canvasWidth = if (w != 0) w.toFloat() else oldw.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        heightWithPadding = canvasHeight - paddingTop - paddingBottom

        // Each draw rebuilds the positions, and the green band and the callback read this fresh
        // list.
        yAxisLabelPositions.clear()

        if (isNeedToCalculateXAxisHeight) {
            xAxisHeight = MeasurementHelper.calculateXAxisHeight(
                isInverted,
                paddingBottom,
                paddingTop,
                labelPaint
            )
            drawHourText(canvas, isInverted)
        }

        // The green band needs the label positions first, and it is drawn before the labels so the
        // text stays on top.
        if (isLineChartAxis) {
            calculateLineChartYAxis()
            calculateGreenAreaYPositions()
            drawGreenArea(canvas)
            drawLineChartYAxis(canvas)
        } else {
            drawBarChartYAxis(canvas)
        }

        // For bar charts drawBarChartYAxis sets none of the label sizes or yAxisWidth, so they
        // keep 0 unless an earlier line-chart draw set them.
        drawFinished?.invoke(
            ChartMeasures(
                yAxisLabelPositions,
                highestMeasurement,
                yAxisLargeLabelHeight,
                yAxisNormalLabelHeight,
                yAxisNormalLabelSize
            ), yAxisWidth
        )

        drawFinished = null
    }

    // Interpolates the y positions of the normal range (4.0 - 7.8) between the labels
    private fun calculateGreenAreaYPositions() {
        // The list is never empty here, because calculateLineChartYAxis always adds at least the 0
        // label and the top label.
        val max = yAxisLabelPositions.maxByOrNull { it.first }!!

        // No band is drawn if the axis ends below 4.0, nor the one of an earlier, higher axis.
        if (MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT > max.first) {
            greenAreaPosition = null
            return
        }

        // Stands in as the pair after the last label: the low limit at the bottom edge of the
        // padded canvas.
        val minusValue = Pair(MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT, canvasHeight - paddingBottom)
        var minValueY = 0.0f
        var maxValueY = 0.0f

        for ((index, v) in yAxisLabelPositions.withIndex()) {
            var valueInPixels = v.second

            var nextValue = minusValue
            if (index + 1 != yAxisLabelPositions.size) {
                nextValue = yAxisLabelPositions[index + 1]
            }

            var nextValueInPx = nextValue.second
            // Interpolation runs to the top of the next label's text rather than to its baseline,
            // using the large height for the first and last labels.
            nextValueInPx -= if (isLargeLabel(index)) yAxisLargeLabelHeight else yAxisNormalLabelHeight

            val firstValue = v.first
            val nextLabelValue = nextValue.first

            if (MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT >= firstValue && MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT <= nextLabelValue) {
                // The *100 and /100 cancel, leaving the fraction of the gap. For example, with a
                // limit halfway between labels 4 at y 500 and 6 at y 400 and a 20 px label height,
                // the result is 500 + (380 − 500) × 0.5 = 440.
                val percentage =
                    (MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT - v.first) * 100 / (nextValue.first - v.first) / 100.0f
                nextValueInPx -= valueInPixels
                nextValueInPx *= percentage
                valueInPixels += nextValueInPx
                minValueY = valueInPixels
            } else if (MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT >= v.first && MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT <= nextValue.first) {
                val percentage =
                    (MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT - v.first) * 100 / (nextValue.first - v.first) / 100.0f

                nextValueInPx -= valueInPixels
                nextValueInPx *= percentage
                valueInPixels += nextValueInPx
                maxValueY = valueInPixels
            }
        }

        // A limit that falls in no gap keeps 0 here.
        greenAreaPosition = Pair(minValueY, maxValueY)
    }

    private fun drawGreenArea(canvas: Canvas) {
        // A first value of 0 means the low limit matched no gap, so nothing is drawn.
        if (greenAreaPosition != null && greenAreaPosition!!.first != 0.0f) {
            val greenAreaLineWidth: Float = canvasWidth
            greenZonePaint.color = ContextCompat.getColor(context, R.color.blood_sugar_normal_dark)
            canvas.drawRect(
                Rect(
                    0,
                    greenAreaPosition!!.first.toInt(), greenAreaLineWidth.toInt(), greenAreaPosition!!.second.toInt()
                ), greenZonePaint
            )
        }
    }

    private fun drawHourText(canvas: Canvas, isInverted: Boolean) {
        val hour = context.getString(R.string.hour)
        val timeTextHeight = ViewHelper.getTextHeight(timeLabelPaint, hour)
        val timeTextWidth = ViewHelper.getTextWidth(timeLabelPaint, hour)
        // When inverted the x axis sits at the top, so the text goes near the top edge. Otherwise
        // its baseline sits half a text height above the bottom.
        val hourYPosition: Float = if (isInverted) {
            timeTextHeight.scale(1.5f)
        } else {
            canvasHeight - timeTextHeight.scale(0.5f)
        }
        canvas.drawText(hour, canvasWidth.half() - timeTextWidth.half(), hourYPosition, timeLabelPaint)
    }

    private val greenZonePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Integer division truncates, so 5 gives 2.
     */
    private fun Int.half(): Int {
        return this / 2
    }

    private fun Float.half(): Float {
        return this / 2
    }

    /**
     * The argument is a factor, not a percentage: 1.15f enlarges by 15%.
     */
    private fun Float.scale(percent: Float): Float {
        return this * percent
    }

    private fun Int.scale(percent: Float): Float {
        return this * percent
    }

    private fun drawBarChartYAxis(canvas: Canvas) {
        var startValue = highestMeasurement

        // Rounds up to the next multiple of ten, so 73 becomes 80, while 80 stays 80.
        if (startValue % 10 != 0f) {
            val missingAdd = 10f - (startValue % 10f)
            startValue += missingAdd
        }

        val valuesNeedToDraw: ArrayList<String?>
        // Each null entry is an unlabelled slot. It is still spaced and recorded with value 0.
        // Inverted uses five slots and otherwise seven, with half the top value in the middle.
        if (isInverted) {
            valuesNeedToDraw = arrayListOf("0", null, null, null, startValue.roundToInt().toString())
        } else {
            valuesNeedToDraw =
                arrayListOf(startValue.roundToInt().toString(), null, null, startValue.half().roundToInt().toString(),
                    null, null, "0")
        }

        // After the half-height adjustment below, the non-inverted start is the bottom of the plot
        // area above the x-axis strip.
        var yTextPos =
            if (isInverted) canvasHeight - paddingBottom else canvasHeight - xAxisHeight - paddingBottom + ViewHelper.getTextHeight(labelPaint, "0").half()
        val endPos = if (isInverted) {
            xAxisHeight + ViewHelper.getTextHeight(labelPaint, "0")
        } else {
            ViewHelper.getTextHeight(labelPaint, "0") + paddingTop.toFloat()
        }
        yTextPos -= ViewHelper.getTextHeight(labelPaint, "0").half()
        var endPosY = endPos - ViewHelper.getTextHeight(labelPaint, "100").half()

        // The step is negative when the end is above the start. For example, endPosY 20 and
        // yTextPos 620 over seven slots give −100, so the loop steps down by 100 px from the top.
        val deltaInPx = (endPosY - yTextPos) / (valuesNeedToDraw.size - 1)

        val textWidth = ViewHelper.getTextWidth(labelPaint, "100")
        val extraPadding = (textWidth * 0.25).toFloat()
        // Labels are right-aligned so they end at the width of "100", which keeps every value up
        // to three digits flush.
        val startPosX = textWidth + extraPadding

        var yPos = 0f
        var value = 0f
        valuesNeedToDraw.forEach {
            value = if (it != null) it.toFloat() else 0f
            yPos = endPosY + ViewHelper.getTextHeight(labelPaint, value.toString()).half()
            yAxisLabelPositions.add(Pair(value, yPos))
            if (it != null) {
                canvas.drawText(it, startPosX - extraPadding - (ViewHelper.getTextWidth(labelPaint, it)), yPos,
                    labelPaint)
            }
            endPosY -= deltaInPx
        }
    }

    private fun calculateLineChartYAxis() {
        // Rounds up to the next even integer: 7.2 becomes 8, and 9.0 becomes 10.
        var highestMeasurementRoundedUp = ceil(highestMeasurement).toInt()
        val numOfLabelsExtra = if (highestMeasurementRoundedUp % 2 != 0) 1 else 0
        highestMeasurementRoundedUp += numOfLabelsExtra

        // The axis stops at 34, which with every second value labelled gives at most 18 labels, and
        // reaches at least 2, so that it has a lowest and a top label even with no reading above 0.
        val topLabelValue = highestMeasurementRoundedUp.coerceIn(2, 34)
        val graphHeightWithoutXAxis = heightWithPadding - xAxisHeight

        // The plot height is split into 18 label slots, which is the count at the 34 maximum.
        yAxisDefaultLabelHeight = (graphHeightWithoutXAxis / 18)

        // Every second value gets a label, plus the lowest one
        val numberOfLabels = topLabelValue.half() + 1

        // The labels plus the gaps fill 18 slot heights. For a top of 10 there are 6 labels and a
        // gap of 12 × L / 5 = 2.4L. Four labels get an exact split of the remaining height, and at
        // 34 the labels touch with no gap.
        val stepHeight = if (numberOfLabels == 3) {
            (graphHeightWithoutXAxis - yAxisDefaultLabelHeight * 3) / 2
        } else if (highestMeasurementRoundedUp != 34) {
            (18 - numberOfLabels) * yAxisDefaultLabelHeight / (numberOfLabels - 1)
        } else {
            0.0f
        }

        // Despite the name, this is the bottom of the plot area, from which labels stack upward.
        val Y_AXIS_TOP_POSITION = canvasHeight - paddingBottom - xAxisHeight
        var currentHeight = Y_AXIS_TOP_POSITION

        // Only even values are labelled, and topLabelValue is always even here, so the loop
        // yields 0, 2, 4 up to the top, stacked upward from the x axis.
        for (i in 0..topLabelValue) {
            if ((i % 2 == 0 && i != 1) || i == 0 || i == topLabelValue) {
                yAxisLabelPositions.add(Pair(i.toFloat(), currentHeight))
                currentHeight -= (yAxisDefaultLabelHeight + stepHeight)
            }
        }

        // Shrinks the normal labels as their count grows. Six labels give 0.3 / 4 = 0.075, so
        // normal text is 92.5% of the slot height.
        val upperLabelBottomPadding: Float = 2 * 0.15f / (numberOfLabels - 2)
        //============================Y axis upper label===================================
        val upperYAxisLabel = yAxisLabelPositions.last().first.toString()
        yAxisLargeLabelSize = yAxisDefaultLabelHeight.scale(1 + .15f)
        // labelPaint is shared, so the size left on it is also what calculateXAxisHeight receives
        // on the next draw.
        labelPaint.textSize = yAxisLargeLabelSize
        yAxisLargeLabelWidth = ViewHelper.getTextWidth(labelPaint, upperYAxisLabel).toFloat()
        yAxisLargeLabelHeight = ViewHelper.getTextHeight(labelPaint, upperYAxisLabel).toFloat()
        //============================Y axis normal label===================================

        val lowestNormalLabel = yAxisLabelPositions[1].first.toString()
        yAxisNormalLabelSize = yAxisDefaultLabelHeight.scale(1 - upperLabelBottomPadding)
        labelPaint.textSize = yAxisNormalLabelSize
        yAxisNormalLabelWidth = ViewHelper.getTextWidth(labelPaint, lowestNormalLabel).toFloat()
        yAxisNormalLabelHeight = ViewHelper.getTextHeight(labelPaint, lowestNormalLabel).toFloat()

        // The labels start at half the top label's width, so the reported axis width is 1.5 times
        // that width. For example, a 40 px label gives x 20 and a width of 60.
        yAxisStartXPosition = yAxisLargeLabelWidth.scale(1 - 0.5f)
        yAxisWidth = yAxisStartXPosition + yAxisLargeLabelWidth

    }


    private fun drawLineChartYAxis(canvas: Canvas) {
        yAxisLabelPositions.forEachIndexed { index, value ->
            labelPaint.textSize = if (isLargeLabel(index)) yAxisLargeLabelSize else yAxisNormalLabelSize
            canvas.drawText(
                value.first.toInt().toString(), yAxisStartXPosition,
                value.second,
                labelPaint
            )
        }
    }

    /**
     * The first and last labels (the 0 and the top value) are drawn large, and the green band uses
     * their larger height too.
     */
    private fun isLargeLabel(index: Int): Boolean {
        return index == 0 || index == yAxisLabelPositions.lastIndex
    }
}
