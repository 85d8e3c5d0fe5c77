/*
 * Draws one date label in the middle of the view, with a horizontal grid line on each side that
 * ends in a short upward tick at the padded edges, so the line and ticks bracket the text.
 * configure supplies the date, onSizeChanged stores the size, and onDraw derives every position
 * from both. configure must be called before the first draw because the date is lateinit.
 */
package hu.calreno.dkp.presentation.base.uicomponents.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.util.IDateHelper

import java.util.Date

class ChartDateIndicator : View, IDateHelper {

    /**
     * Every constructor builds the same two paints. lineWidth already holds 3 here because
     * property initializers run before a secondary constructor's body.
     */
    constructor(context: Context) : super(context) {
        labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey2)
            textSize = resources.getDimensionPixelSize(R.dimen.text_chart_label).toFloat()
        }
        gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey4)
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey2)
            textSize = resources.getDimensionPixelSize(R.dimen.text_chart_label).toFloat()
        }
        gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey4)
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey2)
            textSize = resources.getDimensionPixelSize(R.dimen.text_chart_label).toFloat()
        }
        gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey4)
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }
    }

    /** --------------------------------------------------------------------------------------------
     * Variables
     *  ------------------------------------------------------------------------------------------ */
    private val lineWidth = 3f
    private lateinit var labelPaint: Paint
    private lateinit var gridPaint: Paint

    /**
     * Reading this before configure has run throws UninitializedPropertyAccessException, so
     * drawing needs a date first.
     */
    private lateinit var date: Date
    /**
     * Both sizes stay 0 until the first layout calls onSizeChanged.
     */
    private var canvasHeight = 0f
    private var canvasWidth = 0f

    /** --------------------------------------------------------------------------------------------
     * Functions
     *  ------------------------------------------------------------------------------------------ */
    fun configure(date: Date) {
        // No invalidate is called here, so a new date shows only when the view is next redrawn.
        this.date = date
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A new dimension of 0 falls back to the previous one, so a collapsed view keeps drawing
        // at its last known size.
        canvasHeight = if (h != 0) {
            h.toFloat()
        } else {
            oldh.toFloat()
        }

        canvasWidth = if (w != 0) {
            w.toFloat()
        } else {
            oldw.toFloat()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawDateIndicator(canvas!!)
    }

    /** --------------------------------------------------------------------------------------------
     * Date indicator
     *  ------------------------------------------------------------------------------------------ */
    private fun drawDateIndicator(canvas: Canvas) {
        val dateText = date.formatYearMonthDate()

        // The height drives the vertical placement below, and the width sets the gaps beside the
        // text.
        val textHeight = ViewHelper.getTextHeight(labelPaint, dateText)
        val textWidth = ViewHelper.getTextWidth(labelPaint, dateText)
        // This is the text baseline. With a height of 60 and a text height of 20, it is 30 + 10 =
        // 40, which puts the text's top at 20 and centers the text vertically.
        val textYPos = canvasHeight.half() + textHeight.half()
        // This centers the text horizontally: a width of 400 and a text width of 100 give x = 150.
        // Every line below sits at y = 40 - 20 + 10 = 30, the text's mid height. The side lines
        // stop 10% of the text width away from it, at 140 and 260. They end lineWidth inside the
        // padding, where vertical ticks rise from 30 to the text top at 20.
        val textXPos = canvasWidth.half() - ViewHelper.getTextWidth(labelPaint, dateText).half()

        //Draw date indicator
        canvas.drawText(dateText, textXPos, textYPos, labelPaint)

        //Draw line to left
        canvas.drawLine(
            (paddingStart + lineWidth),
            (textYPos - textHeight),
            (paddingStart + lineWidth),
            (textYPos - textHeight) + textHeight.half(),
            gridPaint
        )

        //Draw line between left and indicator
        canvas.drawLine(
            (paddingStart + lineWidth),
            (textYPos - textHeight) + textHeight.half(),
            textXPos - textWidth.scale(0.1f),
            (textYPos - textHeight) + textHeight.half(),
            gridPaint
        )

        //Draw line between indicator and right
        canvas.drawLine(
            textXPos + textWidth + textWidth.scale(0.1f),
            (textYPos - textHeight) + textHeight.half(),
            (canvasWidth - paddingEnd - lineWidth),
            (textYPos - textHeight) + textHeight.half(),
            gridPaint
        )

        //Draw line to right
        canvas.drawLine(
            (canvasWidth - paddingEnd - lineWidth),
            (textYPos - textHeight) + textHeight.half(),
            (canvasWidth - paddingEnd - lineWidth),
            (textYPos - textHeight),
            gridPaint
        )
    }

    /** --------------------------------------------------------------------------------------------
     * Helper Extensions
     *  ------------------------------------------------------------------------------------------ */
    private fun Int.half(): Int {
        // Integer division truncates, so 15.half() is 7.
        return this / 2
    }

    private fun Float.half(): Float {
        return this / 2
    }

    /**
     * The value is converted before multiplying so that fractional factors survive:
     * 100.scale(0.1f) is 10.0.
     */
    private fun Int.scale(value: Float): Float {
        return this.toFloat() * value
    }
}
