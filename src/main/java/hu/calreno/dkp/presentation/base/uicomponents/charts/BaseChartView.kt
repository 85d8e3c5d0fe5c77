/*
 * Draws the shared parts of the app's charts: an hour axis at the bottom or top, dashed horizontal
 * grid lines, and a tooltip bubble for a touched group of measurements. Subclasses must set
 * formatter and call initChart before a tooltip is drawn, because initChart sets the tooltip
 * paints' colors and text sizes. A tooltip is requested by storing a pair of candidate anchor
 * points and a ChartViewModelWrapper, then redrawing; onDraw draws it once and clears both fields.
 * drawToolTip builds up to three text lines and sizes a box. It then looks for room around the
 * first point, then the second, and otherwise shows the text in an OK dialog on the hosting
 * BaseActivity.
 */
package hu.calreno.dkp.presentation.base.uicomponents.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.ViewHelper.Companion.getTextHeight
import hu.belnenia.cvframeworklibrary.utility.ViewHelper.Companion.getTextWidth
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.ChartType
import hu.calreno.dkp.enums.HorizontalType
import hu.calreno.dkp.enums.TriangleType
import hu.calreno.dkp.enums.VerticalType
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.IFormatter

import java.util.Calendar

import kotlin.math.roundToInt

/**
 * canvasWidth and canvasHeight drive all of the layout math here. They stay 0 until the first
 * onDraw call that runs with a nonzero view size.
 */
open class BaseChartView : View, IDateHelper {
    /**
     * Read in drawToolTip, so it must be assigned before any tooltip is requested, or the lateinit
     * access throws.
     */
    lateinit var formatter: IFormatter

    /**
     * Each pair is (hour value, x position in pixels). It is rebuilt by
     * calculateXAxisLabelPositions and read by drawXAxis.
     */
    protected var xAxisLabelPositions = ArrayList<Pair<Float, Float>>()
    protected var yAxisLabelPositions = ArrayList<Pair<Float, Float>>()

    /**
     * Only the color is set here; the text size comes from initChart, so labels use the default
     * Paint size until initChart runs.
     */
    protected var xAxisLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.grey2)
    }
    protected var gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.grey4)
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    /**
     * Used both as the loop bound for the last label (22) and as the widest sample text when
     * measuring label width.
     */
    protected val maxHour = "22"
    protected var hasData = true

    /**
     * First and second candidate anchor points for the tooltip; onDraw consumes them together with
     * onTouchCartViewList and resets both to null.
     */
    protected var onTouchPoint: Pair<Point, Point>? = null
    protected var onTouchCartViewList: ChartViewModelWrapper? = null

    protected var gridLineDashGap: Float = 5f
    protected val gridLineWidth: Float = 2f

    protected var canvasWidth = 0f
    protected var canvasHeight = 0f
    /**
     * Corner radius, in pixels, of the tooltip's rounded rectangle.
     */
    private var tooltipRadius: Float = 10f

    /**
     * These four paints are only configured in initChart; before that they draw with default color
     * and size.
     */
    private var whiteMeasurementDateTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var whiteMeasurementValueTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var trianglePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textBoxBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * getDimension returns the dimension already converted to pixels for the current screen.
     */
    protected fun getXAxisTextSize(): Float {
        return resources.getDimension(R.dimen.text_chart_label)
    }

    /**
     * Mutates the existing Paint objects in place; also returns the same instance, so the
     * reassignments keep the same objects. The date and count lines share the chart label size,
     * while the value line uses the larger title size.
     */
    fun initChart() {
        xAxisLabelPaint.textSize = getXAxisTextSize()
        val white = ContextCompat.getColor(context, R.color.white)
        val background = ContextCompat.getColor(context, R.color.marker_background)
        whiteMeasurementDateTextPaint = whiteMeasurementDateTextPaint.also {
            it.color = white
            it.textSize = getXAxisTextSize()
        }
        whiteMeasurementValueTextPaint = whiteMeasurementValueTextPaint.also {
            it.color = white
            it.textSize = resources.getDimension(R.dimen.text_title)
        }

        textBoxBackgroundPaint = textBoxBackgroundPaint.also {
            it.color = background
        }
        trianglePaint = trianglePaint.also {
            it.color = background
            it.style = Paint.Style.FILL_AND_STROKE
            it.isAntiAlias = true
        }
    }

    /**
     * The size is only copied when both dimensions are nonzero, so a zero-size pass keeps the last
     * known size.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (this.height != 0 && this.width != 0) {
            this.canvasWidth = this.width.toFloat()
            this.canvasHeight = this.height.toFloat()
        }
        // A tooltip is drawn for a single frame per request: the fields are cleared right after,
        // so the next redraw shows no tooltip unless a new touch sets them again.
        if (onTouchPoint != null && onTouchCartViewList != null) {
            // canvas is nullable in this override and is asserted non-null here.
            drawToolTip(canvas!!, onTouchPoint!!, onTouchCartViewList!!)
            onTouchPoint = null
            onTouchCartViewList = null
        }
    }

    /**
     * Recomputes label positions on every call, so they follow the current canvasWidth. When
     * inverted, the baseline is paddingTop plus the height of "0", so the text sits just below the
     * top padding. Otherwise the baseline is at the bottom edge minus paddingBottom.
     */
    protected fun drawXAxis(canvas: Canvas, isInverted: Boolean) {
        calculateXAxisLabelPositions()
        val yPos = if (isInverted) paddingTop.toFloat() + getTextHeight(xAxisLabelPaint, "0")
        else this.canvasHeight - paddingBottom
        for (position in xAxisLabelPositions) {
            // Labels are drawn left-aligned at their x, with the hour as an integer string, e.g.
            // "14".
            canvas.drawText(
                position.first.toInt().toString(),
                position.second,
                yPos,
                xAxisLabelPaint
            )
        }
    }

    /**
     * Worked example: canvasWidth 1000 and a width of 40 for "22" give space = 1000 - 40 - 10 - 40
     * = 910 and oneLabel ≈ 82.7. Label 0 goes at x 0, label 2 at 82.7, and label 22 at 910; it
     * ends at 950 and leaves 50 px free on the right.
     */
    protected fun calculateXAxisLabelPositions() {
        val spaceFor24h = getTextWidth(xAxisLabelPaint, maxHour)
        val space =
            canvasWidth - spaceFor24h - getTextWidth(xAxisLabelPaint, maxHour) * 0.25f - getTextWidth(
                xAxisLabelPaint,
                maxHour
            )
        // 11 gaps between the labels of every second hour
        val oneLabel = space / 11

        xAxisLabelPositions.clear()
        var position = 0f
        // Step 2 over 0..22 yields 12 labels (0, 2, …, 22), matching the 11 gaps used for
        // oneLabel.
        for (i in 0..maxHour.toInt() step 2) {
            xAxisLabelPositions.add(Pair(i.toFloat(), position))
            position += oneLabel
        }
    }

    /**
     * The first call uses p.first. Only when it finds no room does it call itself once with
     * firstPosition = false to try p.second, and that nested call falls back to the dialog instead
     * of recursing again.
     */
    private fun drawToolTip(
        canvas: Canvas,
        p: Pair<Point, Point>,
        data: ChartViewModelWrapper,
        firstPosition: Boolean = true
    ) {
        val canvasXTouch = (if (firstPosition) p.first else p.second).x.toFloat()
        val canvasYTouch = (if (firstPosition) p.first else p.second).y.toFloat()
        // Inverted bar charts prefer the box above the touch point; other charts prefer it below.
        val isInverted = (this is BarChart && this.isInverted)

        // Every element's time is asserted non-null. An empty everyChartView makes minBy return
        // null, and the !! then throws.
        val start = data.everyChartView.minBy { it.time!! }!!.time!!
        val end = data.everyChartView.minBy { it.time!! }!!.time!!
        val hasMultipleMeasurement = data.everyChartView.size > 1
        // A minute below 30 selects the "hour:zero_zero – hour:thirty" form. Otherwise it selects
        // "hour:thirty – (end hour + 1):zero_zero". For example, hour 14 minute 10 gives 14 with
        // zero_zero, then 14 with thirty; minute 45 gives 14 with thirty, then 15 with zero_zero.
        val onlyOneProperHour = start.get(Calendar.MINUTE) < 30
        val timeFrom =
            start.get(Calendar.HOUR_OF_DAY).toString() + context.getString(R.string.double_dot) + (if (onlyOneProperHour) context.getString(
                R.string.zero_zero
            ) else context.getString(R.string.thirty)) + context.getString(
                R.string.hyphen
            ) + (if (onlyOneProperHour) end.get(Calendar.HOUR_OF_DAY) else end.get(
                Calendar.HOUR_OF_DAY
            ) + 1) + context.getString(R.string.double_dot) + (if (onlyOneProperHour) context.getString(
                R.string.thirty
            ) else context.getString(R.string.zero_zero))
        // The formatted number has every dot replaced by a comma, then gets a space and the unit
        // for the chart type. Any other type, or a null type, gets an empty unit. data.value is
        // asserted non-null.
        val value =
            "${formatter.decimalFormatter(data.value!!).replace(".", ",")} " + when (data.type) {
                ChartType.BLOOD_SUGAR -> context.getString(R.string.blood_sugar_unit)
                ChartType.CARBOHYDRATE -> context.getString(R.string.carbohydrate_unit)
                ChartType.INSULIN -> context.getString(R.string.insulin_unit)
                else -> ""
            }
        // Null for a single measurement, which drops the third tooltip line. Otherwise it is the
        // count, a space and the measurement string.
        val measuranumberMeasurement =
            if (data.everyChartView.size == 1) null else data.everyChartView.size.toString() + " " + context.getString(
                R.string.measurement
            )


        // The box's text width starts as the wider of the value line and the time line.
        var maxTextTextBoxWidth = if (getTextWidth(whiteMeasurementValueTextPaint, value) >
            getTextWidth(whiteMeasurementDateTextPaint, timeFrom)
        ) getTextWidth(
            whiteMeasurementValueTextPaint, value
        ) else getTextWidth(whiteMeasurementValueTextPaint, timeFrom)
        // The count line replaces that width only when it is wider than both other lines.
        if (measuranumberMeasurement != null && getTextWidth(
                whiteMeasurementDateTextPaint,
                measuranumberMeasurement
            ) > getTextWidth(
                whiteMeasurementDateTextPaint, timeFrom
            ) && getTextWidth(whiteMeasurementDateTextPaint, measuranumberMeasurement) >
            getTextWidth(whiteMeasurementValueTextPaint, value)
        ) {
            maxTextTextBoxWidth = getTextWidth(whiteMeasurementDateTextPaint, measuranumberMeasurement)
        }

        // Half the value text's height serves as the padding around the text and as the gap
        // between lines.
        val margin = getTextHeight(whiteMeasurementValueTextPaint, value) / 2
        var textBoxWidth = maxTextTextBoxWidth + margin * 2

        // Height is the two text lines plus three margins: top, between the lines, and bottom.
        var textBoxHeight =
            getTextHeight(
                whiteMeasurementDateTextPaint,
                timeFrom
            ).toFloat() + getTextHeight(whiteMeasurementValueTextPaint, timeFrom) + margin * 3

        // size > 1 here is the same case in which measuranumberMeasurement was built as non-null,
        // so the !! holds.
        if (hasMultipleMeasurement) {
            textBoxHeight += getTextHeight(
                whiteMeasurementDateTextPaint,
                measuranumberMeasurement!!
            ) + margin
        }

        // The triangle base is a quarter of the box width and its height is half of that. For a
        // width of 150: 37.5 → 18.75 → rounded to 19.
        val triangleSize = getTriangleHeight(textBoxWidth * 0.25).roundToInt()
        val triangleHeight = triangleSize.toFloat()

        // The pointer height is counted in the box height, so the vertical room checks below
        // include it.
        textBoxHeight += triangleHeight

        var startCanvasXHorizontal: Float
        var startCanvasYHorizont: Float
        var stopCanvasXHorizontal: Float
        var stopCanvasYHorizontal: Float
        var trianglePositionX: HorizontalType
        var trianglePositionY: VerticalType

        // without room for the box, retry with the second point, then fall back to a dialog
        trianglePositionX = when {
            // CENTER needs half the box on each side of the touch; LEFT places the whole box left
            // of the touch, and RIGHT places it to the right. Example with canvasWidth 1000 and
            // box width 150: x 500 → CENTER, x 950 → LEFT, x 50 → RIGHT.
            canvasXTouch > textBoxWidth / 2 && (canvasWidth > canvasXTouch + textBoxWidth / 2) -> HorizontalType.CENTER
            canvasXTouch > textBoxWidth -> HorizontalType.LEFT
            canvasWidth > canvasXTouch + textBoxWidth -> HorizontalType.RIGHT
            else -> {
                CvLogger.log("NOT_ANY_SPACE")
                // The return after this block stops drawing for the current point, whether the
                // retry drew a box or a dialog was shown.
                if (firstPosition) {
                    drawToolTip(canvas, p, data, firstPosition = false)
                } else {
                    showToolTipDialog(timeFrom, value, measuranumberMeasurement, data.type)
                }
                return
            }
        }

        // For inverted charts the order of preference is box above the touch (TOP), then below
        // (BOTTOM), then vertically centered on it.
        if (isInverted) {
            if (canvasYTouch > textBoxHeight) {
                trianglePositionY = VerticalType.TOP //fent
            } else if (canvasYTouch + textBoxHeight < canvasHeight) {
                trianglePositionY = VerticalType.BOTTOM //lent
            } else if ((canvasYTouch + textBoxHeight / 2 < canvasHeight) && canvasYTouch > textBoxHeight / 2
            ) {
                trianglePositionY = VerticalType.CENTER//kozepen
            } else {
                CvLogger.log("NOT_ANY_SPACE")
                if (firstPosition) {
                    drawToolTip(canvas, p, data, firstPosition = false)
                } else {
                    showToolTipDialog(timeFrom, value, measuranumberMeasurement, data.type)
                }
                return
            }
        } else {
            // For non-inverted charts the order is below first, then above, then centered.
            if (canvasYTouch + textBoxHeight < canvasHeight) {
                trianglePositionY = VerticalType.BOTTOM //lent
            } else if (canvasYTouch > textBoxHeight) {
                trianglePositionY = VerticalType.TOP //fent
            } else if ((canvasYTouch + textBoxHeight / 2 < canvasHeight) && canvasYTouch > textBoxHeight / 2
            ) {
                trianglePositionY = VerticalType.CENTER //kozepen
            } else {
                CvLogger.log("NOT_ANY_SPACE")
                if (firstPosition) {
                    drawToolTip(canvas, p, data, firstPosition = false)
                } else {
                    showToolTipDialog(timeFrom, value, measuranumberMeasurement, data.type)
                }
                return
            }
        }

        // Horizontal edges: LEFT ends the box at the touch x, CENTER centers it on the touch x,
        // and RIGHT starts it at the touch x.
        when (trianglePositionX) {
            HorizontalType.LEFT -> startCanvasXHorizontal = canvasXTouch - textBoxWidth
            HorizontalType.CENTER -> startCanvasXHorizontal =
                canvasXTouch - textBoxWidth.half()
            else -> startCanvasXHorizontal = canvasXTouch
        }

        when (trianglePositionX) {
            HorizontalType.LEFT -> stopCanvasXHorizontal = canvasXTouch
            HorizontalType.RIGHT -> stopCanvasXHorizontal = canvasXTouch + textBoxWidth
            else -> stopCanvasXHorizontal =
                canvasXTouch + textBoxWidth.half()
        }

        // Vertical edges: TOP ends the box at the touch y and BOTTOM starts it there; each span
        // still includes the triangle height at this point.
        when (trianglePositionY) {
            VerticalType.TOP -> startCanvasYHorizont = canvasYTouch - textBoxHeight
            VerticalType.CENTER -> startCanvasYHorizont =
                canvasYTouch - textBoxHeight.half()
            else -> startCanvasYHorizont = canvasYTouch
        }

        when (trianglePositionY) {
            VerticalType.TOP -> stopCanvasYHorizontal = canvasYTouch
            VerticalType.CENTER -> stopCanvasYHorizontal =
                canvasYTouch + textBoxHeight.half()
            else -> stopCanvasYHorizontal = canvasYTouch + textBoxHeight
        }

        // leave room for the triangle on the side facing the touch point
        when (trianglePositionY) {
            // For CENTER, half the triangle size is taken from each end so the box stays centered.
            // Int.half truncates, e.g. 19 → 9.
            VerticalType.TOP -> stopCanvasYHorizontal -= triangleHeight
            VerticalType.CENTER -> {
                stopCanvasYHorizontal -= triangleSize.half()
                startCanvasYHorizont += triangleSize.half()
            }
            VerticalType.BOTTOM -> startCanvasYHorizont += triangleHeight
        }

        // Shifts the box so the corner pointer, which drawTriangle insets by 10 % of the final
        // width, lands near the touch x. The second margin is computed from the already-moved
        // stop. Example for RIGHT with touch 0 and width 150: stop 150 → 135, start 0 → -13.5,
        // final width 148.5. drawTriangle's inset of 14.85 then puts the tip at x 1.35.
        if (trianglePositionX == HorizontalType.RIGHT) {
            stopCanvasXHorizontal -= getCornerTriangleMargin(
                stopCanvasXHorizontal,
                startCanvasXHorizontal
            ).toFloat()
            startCanvasXHorizontal -= getCornerTriangleMargin(
                stopCanvasXHorizontal,
                startCanvasXHorizontal
            ).toFloat()
        } else if (trianglePositionX == HorizontalType.LEFT) {
            // Mirror case for LEFT with touch 0 and width 150: stop 0 → 15, start -150 → -133.5.
            // The inset of 14.85 from stop puts the tip at x 0.15.
            stopCanvasXHorizontal += getCornerTriangleMargin(
                stopCanvasXHorizontal,
                startCanvasXHorizontal
            ).toFloat()
            startCanvasXHorizontal += getCornerTriangleMargin(
                stopCanvasXHorizontal,
                startCanvasXHorizontal
            ).toFloat()
        }

        // All tooltip lines share this left x, one margin inside the box.
        val textMarginX = startCanvasXHorizontal + margin

        canvas.drawRoundRect(
            startCanvasXHorizontal, startCanvasYHorizont,
            stopCanvasXHorizontal, stopCanvasYHorizontal, tooltipRadius, tooltipRadius, textBoxBackgroundPaint
        )

        // drawText positions text by its baseline, so each line advances by its own text height
        // before being drawn.
        var nextLineY = startCanvasYHorizont + margin

        nextLineY += getTextHeight(whiteMeasurementDateTextPaint, timeFrom)
        canvas.drawText(
            timeFrom,
            textMarginX,
            nextLineY,
            whiteMeasurementDateTextPaint
        )
        // Each later line adds one margin gap plus its own height, matching the margins counted in
        // textBoxHeight.
        nextLineY += margin + getTextHeight(whiteMeasurementValueTextPaint, value)
        canvas.drawText(
            value,
            textMarginX,
            nextLineY,
            whiteMeasurementValueTextPaint
        )
        if (measuranumberMeasurement != null) {
            nextLineY += margin + getTextHeight(whiteMeasurementDateTextPaint, measuranumberMeasurement)
            canvas.drawText(
                measuranumberMeasurement,
                textMarginX,
                nextLineY,
                whiteMeasurementDateTextPaint
            )
        }
        // The pointer is drawn on the box edge that faces the touch point, using the final,
        // shifted box bounds.
        drawTriangle(
            canvas,
            startCanvasXHorizontal,
            startCanvasYHorizont,
            stopCanvasXHorizontal,
            stopCanvasYHorizontal,
            getTriangleType(
                trianglePositionX, trianglePositionY
            )
        )
    }

    /**
     * Fallback when no placement fits. The context is cast to BaseActivity, so the view must be
     * hosted by one. The dialog title depends on the chart type and is empty for other or null
     * types.
     */
    private fun showToolTipDialog(
        time: String, value: String, measurementCount: String?, type: ChartType?
    ) {
        val builder = StringBuilder().apply {
            append(time)
            append(System.lineSeparator())
            append(value)
            if (measurementCount != null) {
                append(System.lineSeparator())
                append(measurementCount)
            }
        }
        (context as BaseActivity).showOkDialog(
            when (type) {
                ChartType.BLOOD_SUGAR -> context.getString(R.string.blood_sugar)
                ChartType.CARBOHYDRATE -> context.getString(R.string.carbohydrate)
                ChartType.INSULIN -> context.getString(R.string.menu_item_reminder_insulin)
                else -> ""
            }, builder.toString()
        )
    }

    /**
     * The pointer goes on the box edge opposite the direction the box extends from the touch. A
     * box left of and above the touch points from its bottom-right corner, for example. A centered
     * box in both directions gets no pointer.
     */
    private fun getTriangleType(
        horizontalType: HorizontalType,
        verticalType: VerticalType
    ): TriangleType {
        return when (horizontalType) {
            HorizontalType.LEFT -> {
                when (verticalType) {
                    VerticalType.TOP -> TriangleType.BOTTOM_RIGHT
                    VerticalType.CENTER -> TriangleType.RIGHT
                    VerticalType.BOTTOM -> TriangleType.TOP_RIGHT
                }
            }
            HorizontalType.RIGHT -> {
                when (verticalType) {
                    VerticalType.TOP -> TriangleType.BOTTOM_LEFT
                    VerticalType.CENTER -> TriangleType.LEFT
                    VerticalType.BOTTOM -> TriangleType.TOP_LEFT
                }
            }
            HorizontalType.CENTER -> {
                when (verticalType) {
                    VerticalType.TOP -> TriangleType.BOTTOM
                    VerticalType.CENTER -> TriangleType.NONE
                    VerticalType.BOTTOM -> TriangleType.TOP
                }
            }
        }
    }

    /**
     * Pointer dimensions are recomputed from the final box width: base 25 %, height half the base,
     * corner inset 10 %. For a width of 148.5 that gives 37.125, ≈18.56 and 14.85.
     */
    private fun drawTriangle(
        canvas: Canvas, startCanvasXHorizontal: Float, startCanvasYHorizont: Float,
        stopCanvasXHorizontal: Float, stopCanvasYHorizontal: Float, triangleType: TriangleType
    ) {
        val triSize = getTriangleSize(startCanvasXHorizontal, stopCanvasXHorizontal)
        val triHeight = getTriangleHeight(triSize)
        val cornerMargin = getCornerTriangleMargin(stopCanvasXHorizontal, startCanvasXHorizontal)
        val xMiddle = (stopCanvasXHorizontal - startCanvasXHorizontal).half() + startCanvasXHorizontal
        val yMiddle =
            (stopCanvasYHorizontal - startCanvasYHorizont).half() + startCanvasYHorizont


        val point1: Point
        val point2: Point
        val point3: Point
        when (triangleType) {
            // Isosceles pointer: its base is centered on the box's top edge and its apex sits
            // triHeight above it.
            TriangleType.TOP -> {
                point1 =
                    Point(
                        (xMiddle - triSize.half()).roundToInt(),
                        startCanvasYHorizont.roundToInt()
                    )
                point2 =
                    Point(
                        (xMiddle + triSize.half()).roundToInt(),
                        startCanvasYHorizont.roundToInt()
                    )
                point3 =
                    Point(xMiddle.roundToInt(), (startCanvasYHorizont - triHeight).roundToInt())
            }
            // Right-angled corner pointer: its vertical side lies at the inset x, and its base
            // runs half the triangle size toward the box's middle.
            TriangleType.TOP_LEFT -> {
                point1 =
                    Point(
                        (startCanvasXHorizontal + cornerMargin).roundToInt(),
                        startCanvasYHorizont.roundToInt()
                    )
                point2 =
                    Point(
                        (startCanvasXHorizontal + cornerMargin + triSize.half()).roundToInt(),
                        startCanvasYHorizont.roundToInt()
                    )
                point3 =
                    Point(
                        (startCanvasXHorizontal + cornerMargin).roundToInt(),
                        (startCanvasYHorizont - triHeight).roundToInt()
                    )
            }
            // Mirror of TOP_LEFT, measured inward from the box's right edge.
            TriangleType.TOP_RIGHT -> {
                point1 =
                    Point(
                        (stopCanvasXHorizontal - cornerMargin).roundToInt(),
                        startCanvasYHorizont.roundToInt()
                    )
                point2 =
                    Point(
                        (stopCanvasXHorizontal - cornerMargin - triSize.half()).roundToInt(),
                        startCanvasYHorizont.roundToInt()
                    )
                point3 =
                    Point(
                        (stopCanvasXHorizontal - cornerMargin).roundToInt(),
                        (startCanvasYHorizont - triHeight).roundToInt()
                    )
            }
            // Base on the right edge, centered vertically, with the apex triHeight to the right.
            TriangleType.RIGHT -> {
                point1 =
                    Point(
                        stopCanvasXHorizontal.roundToInt(),
                        (yMiddle - triSize.half()).roundToInt()
                    )
                point2 =
                    Point(
                        stopCanvasXHorizontal.roundToInt(),
                        (yMiddle + triSize.half()).roundToInt()
                    )
                point3 =
                    Point((stopCanvasXHorizontal + triHeight).roundToInt(), yMiddle.roundToInt())
            }
            // Base on the left edge, centered vertically, with the apex triHeight to the left.
            TriangleType.LEFT -> {
                point1 =
                    Point(
                        startCanvasXHorizontal.roundToInt(),
                        (yMiddle - triSize.half()).roundToInt()
                    )
                point2 =
                    Point(
                        startCanvasXHorizontal.roundToInt(),
                        (yMiddle + triSize.half()).roundToInt()
                    )
                point3 =
                    Point((startCanvasXHorizontal - triHeight).roundToInt(), yMiddle.roundToInt())
            }
            // Same shape as TOP_LEFT, but hanging below the bottom edge.
            TriangleType.BOTTOM_LEFT -> {
                point1 =
                    Point(
                        (startCanvasXHorizontal + cornerMargin).roundToInt(),
                        stopCanvasYHorizontal.roundToInt()
                    )
                point2 =
                    Point(
                        (startCanvasXHorizontal + cornerMargin + triSize.half()).roundToInt(),
                        stopCanvasYHorizontal.roundToInt()
                    )
                point3 =
                    Point(
                        (startCanvasXHorizontal + cornerMargin).roundToInt(),
                        (stopCanvasYHorizontal + triHeight).roundToInt()
                    )
            }
            // Base centered on the bottom edge, with the apex triHeight below it.
            TriangleType.BOTTOM -> {
                point1 =
                    Point(
                        (xMiddle - triSize.half()).roundToInt(),
                        stopCanvasYHorizontal.roundToInt()
                    )
                point2 =
                    Point(
                        (xMiddle + triSize.half()).roundToInt(),
                        stopCanvasYHorizontal.roundToInt()
                    )
                point3 =
                    Point(xMiddle.roundToInt(), (stopCanvasYHorizontal + triHeight).roundToInt())
            }
            // Mirror of BOTTOM_LEFT, measured from the box's right edge.
            TriangleType.BOTTOM_RIGHT -> {
                point1 =
                    Point(
                        (stopCanvasXHorizontal - cornerMargin).roundToInt(),
                        stopCanvasYHorizontal.roundToInt()
                    )
                point2 =
                    Point(
                        (stopCanvasXHorizontal - cornerMargin - triSize.half()).roundToInt(),
                        stopCanvasYHorizontal.roundToInt()
                    )
                point3 =
                    Point(
                        (stopCanvasXHorizontal - cornerMargin).roundToInt(),
                        (stopCanvasYHorizontal + triHeight).roundToInt()
                    )
            }
            // All three points coincide, so the path encloses no area and nothing visible is
            // drawn.
            TriangleType.NONE -> {
                point1 = Point(0, 0)
                point2 = Point(0, 0)
                point3 = Point(0, 0)
            }
        }

        val path = Path()
        // The path runs from point2 to point3 to point1 and is closed back to point2, then filled
        // with the box's background color.
        path.fillType = Path.FillType.EVEN_ODD
        path.moveTo(point2.x.toFloat(), point2.y.toFloat())
        path.lineTo(point2.x.toFloat(), point2.y.toFloat())
        path.lineTo(point3.x.toFloat(), point3.y.toFloat())
        path.lineTo(point1.x.toFloat(), point1.y.toFloat())
        path.close()
        canvas.drawPath(path, trianglePaint)
    }

    /**
     * Float and Double halve exactly; the Int version uses integer division and truncates, e.g. 7
     * → 3.
     */
    protected fun Float.half(): Float {
        return this / 2
    }

    protected fun Int.half(): Int {
        return this / 2
    }

    protected fun Double.half(): Double {
        return this / 2
    }


    /**
     * percent is applied as a plain factor, so 0.5f halves the value rather than meaning 0.5 %.
     */
    protected fun Int.scale(percent: Float): Float {
        return this * percent
    }

    protected fun Float.scale(percent: Float): Float {
        return this * percent
    }

    /**
     * The first pass only moves to startX without advancing. Each later pass draws a dash of
     * length dashGap, then skips the same distance. Example: startX 0, stopX 20, dashGap 5 draws
     * 0–5 and 10–15, then stops at i = 20.
     */
    protected fun Canvas.drawHorizontalDashedLine(
        startX: Float,
        stopX: Float,
        y: Float,
        paint: Paint,
        dashGap: Float
    ) {
        var isFirst = true
        val path = Path()
        var i = startX

        while (i < stopX) {
            if (!isFirst) {
                path.lineTo(i + dashGap, y)
                i += dashGap + dashGap
                path.moveTo(i, y)
            } else {
                isFirst = false
                path.moveTo(startX, y)
            }
        }
        path.close()
        drawPath(path, paint)
    }

    /**
     * Returned as a Double. drawTriangle and the shifts in drawToolTip both use it, which keeps
     * the corner pointer's inset consistent with the box shift.
     */
    private fun getCornerTriangleMargin(stopCanvasXHorizontal: Float, startCanvasXHorizontal: Float): Double {
        return (stopCanvasXHorizontal - startCanvasXHorizontal) * 0.1
    }

    /**
     * Equals half the given size, e.g. 37.5 → 18.75.
     */
    private fun getTriangleHeight(triangleSize: Double) = triangleSize - triangleSize / 2

    /**
     * Measured on the box's final width, so it can differ slightly from the size used for the
     * height estimate in drawToolTip.
     */
    private fun getTriangleSize(startCanvasXHorizontal: Float, stopCanvasXHorizontal: Float): Double {
        return (stopCanvasXHorizontal - startCanvasXHorizontal) * 0.25
    }
}
