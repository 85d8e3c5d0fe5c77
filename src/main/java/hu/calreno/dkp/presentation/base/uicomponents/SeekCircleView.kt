/*
 * Draws a ring of small rectangular dots split into three colour sections, with an optional bitmap
 * thumb at the current progress, and lets the user drag along the ring to change that progress.
 * Every progress change, whether from the progress, minProgress or maxProgress setters or from
 * touch, goes through updateProgress. That method rounds the value with the formatter, clamps it
 * to minProgress..maxProgress and notifies the listener. The layout callbacks compute the centre,
 * ring radius and dot size that drawing and touch handling share. Setting constantCirclePercents
 * switches the view to a static full ring with a fixed split, no thumb and no touch input.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import hu.calreno.dkp.R
import hu.calreno.dkp.util.IFormatter
import hu.calreno.dkp.util.MeasurementHelper

class SeekCircleView : View {
    /**
     * Assigning here calls updateProgress, which may assign progress again with the rounded,
     * clamped value; that second pass finds no change, so the recursion stops.
     */
    var progress : Float = 0f
        set(value) {
            field = value.coerceAtLeast(minProgress)
            updateProgress(field)
            invalidate()
        }

    /**
     * When non-null, the ring is drawn as if at maxProgress, with first and second read as the
     * widths of the first two sections in percent.
     */
    var constantCirclePercents : Triple<Float, Float, Float>? = null
        set(value) {
            field = value

            this.invalidate()
        }

    // Interface
    interface OnSeekCircleChangeListener {
        fun onProgressChanged(seekCircle: SeekCircleView?, progress: Float)
        fun onStartTrackingTouch(seekCircle: SeekCircleView?)
        fun onStopTrackingTouch(seekCircle: SeekCircleView?)
    }

    private var isSeekable: Boolean = false
    var firstSectionColor: Int = 0
    var secondSectionColor: Int = 0
    var thirdSectionColor: Int = 0
    /**
     * Ring thickness as a fraction of the view width; a width of 500 gives a 40 px ring and, with
     * thumbSizePercent 1.5, a 60 px thumb.
     */
    var circleWidthPercent = 0.08f
    private var circleInnerRadius: Float = 0f
    private var circleOuterRadius: Float = 0f
    private var circleRadius: Float = 0f
    private var circleCenterX: Float = 0f
    private var circleCenterY: Float = 0f


    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var sectionRatio: Float = 5f
    private val sectionRect: RectF = RectF()
    private var sectionHeight: Float = 0f

    private val sectionFirstPercent = 12.0012f
    private val sectionSecondPercent = 23.402338f - sectionFirstPercent
    private val sectionThirdPercent = 100f - (sectionFirstPercent + sectionSecondPercent)

    private var thumbSizePercent = 1.5f
    private var thumbSize = 0
    /**
     * Until the layout listener has cached a size, this recomputes the size from the current width
     * on every call.
     */
    private fun getThumbSize() : Int =
        if(thumbSize == 0) scale(getCircleWidth(width), thumbSizePercent).toInt() else thumbSize

    private var thumb: Drawable? = context.getDrawable(R.drawable.ic_blood_sugar)
    private var isTrackingTouch: Boolean = false
    private var touchOldXPos: Float = 0f
    private var revolutions = 0f

    var minProgress = 0.6f
        set(value) {
            field = value

            updateProgress(progress)
            invalidate()
        }

    var maxProgress = MeasurementHelper.BLOOD_SUGAR_MAXIMUM
        set(value) {
            field = value.coerceAtLeast(1f)

            updateProgress(progress)
            invalidate()
        }

    private var seekCircleChangeListener: OnSeekCircleChangeListener? = null

    var formatter : IFormatter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun initAttributes(attrs: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SeekCircleView,
            0, 0
        )

        isSeekable = a.getBoolean(3, false)
        firstSectionColor = a.getColor(1, ContextCompat.getColor(context, R.color.red))
        secondSectionColor = a.getColor(4, ContextCompat.getColor(context, R.color.green2))
        thirdSectionColor = a.getColor(6, ContextCompat.getColor(context, R.color.blue3))
        circleWidthPercent = a.getFloat(0, circleWidthPercent)

        // Runs once after the first layout, when the width is known, then unregisters itself.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                thumbSize = scale(getCircleWidth(width), thumbSizePercent).toInt()
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        drawCircle(canvas)
        super.onDraw(canvas)
    }

    private fun drawCircle(canvas: Canvas) {
        val progress = if (constantCirclePercents != null) maxProgress else this.progress

        // Moves the origin to the view centre, so each dot is placed by a rotation followed by an
        // upward shift of circleRadius.
        canvas.translate(circleCenterX, circleCenterY)

        val progressDots = (progress - minProgress) * 10f

        // With minProgress 1 and maxProgress 11 there are 100 dots, 3.6 degrees apart. Progress 6
        // is 50 dots on, so the thumb sits at 180 degrees, at the bottom.
        val CIRCLE_DOTS = ((maxProgress - minProgress) * 10f).toInt()

        val dotDeltaAngle = 360f / CIRCLE_DOTS

        val halfCircleDeltaStartAngle = progressDots * dotDeltaAngle

        val halfCircleRadiantAngle = convertDegreeToRadiant(progressDots / maxProgress * 3.6)

        val matrix = Matrix()
        matrix.postRotate(halfCircleRadiantAngle.toFloat())

        val firstSectionPercent = constantCirclePercents?.first ?: sectionFirstPercent
        val secondSectionPercent = constantCirclePercents?.second ?: sectionSecondPercent


        for (i in 0..CIRCLE_DOTS) {
            with(canvas) {
                save()
                rotate(i * dotDeltaAngle)
                translate(0f, -circleRadius)

                // With maxProgress 10, dot i is at i percent, so dots 0 to 12 take the first
                // colour and dots 13 to 23 take the second.
                val currentPercent = i.toFloat() / (maxProgress / 10f)

                // A dot exactly on a boundary takes the earlier section's colour because the
                // branches are checked in order, and a zero-width section is skipped.
                circlePaint.color = when {
                    currentPercent >= 0f && currentPercent <= firstSectionPercent && firstSectionPercent != 0.0f -> firstSectionColor
                    currentPercent >= firstSectionPercent && currentPercent <= (firstSectionPercent + secondSectionPercent) && secondSectionPercent != 0.0f -> secondSectionColor
                    else -> thirdSectionColor
                }

                // The last index falls at 360 degrees, on top of dot 0, so it is not drawn.
                if(i != CIRCLE_DOTS) drawRect(sectionRect, circlePaint)

                restore()
            }
        }

        with(canvas) {
            save()
            rotate(halfCircleDeltaStartAngle)
            translate(0f, -circleRadius)
            drawThumb(this, matrix)
            restore()
        }
    }

    private fun drawThumb(canvas: Canvas, matrix: Matrix) {
        // The thumb drawable must be a BitmapDrawable. It is scaled to the thumb size, rotated by
        // the matrix and centred on the current ring point.
        if (isSeekable && constantCirclePercents == null) {
            val bitmapThumb = (thumb as BitmapDrawable).bitmap
            val resizedThumb = Bitmap.createScaledBitmap(bitmapThumb, getThumbSize(), getThumbSize(), true)
            val rotatedThumb = Bitmap.createBitmap(resizedThumb, 0, 0, resizedThumb.width, resizedThumb.height, matrix, true)
            canvas.drawBitmap(rotatedThumb, -half(getThumbSize()).toFloat(), -half(getThumbSize()).toFloat(), null)
        }
    }

    private fun updateProgress(progress: Float) {
        // formatter must be set before any progress change, since it is dereferenced with !!. The
        // formatted string is parsed back to get the rounded value.
        var roundedProgress = formatter!!.decimalFormatter(progress).toFloat()
        roundedProgress = minProgress.coerceAtLeast(maxProgress.coerceAtMost(roundedProgress))

        val isProgressChanged = roundedProgress != this.progress
        if (isProgressChanged) {
            this.progress = roundedProgress
            invalidate()
        }

        // Fires only when the stored value changed, and passes the argument as it was received.
        if(isProgressChanged) seekCircleChangeListener?.onProgressChanged(this, progress)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isSeekable || constantCirclePercents != null) return false
        val x = event.x
        val y = event.y

        val centerX = circleCenterX
        val centerY = circleCenterY

        val localizedX = x - centerX
        val localizedY = centerY - y
        val touchDistanceFromCenter = Math.sqrt(localizedX * localizedX + localizedY.toDouble() * localizedY).toFloat()

        // A touch counts only within one ring thickness of the ring's centre line; with radius 215
        // and thickness 40, distances from 175 to 255 are accepted.
        val isTouchEventRelevant = Math.abs(touchDistanceFromCenter - circleRadius) <= sectionHeight

        var touchEventConsumed = false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (isTouchEventRelevant) {
                touchEventConsumed = true
                isTrackingTouch = true
                touchOldXPos = localizedX
                revolutions = 0f
            }
            MotionEvent.ACTION_MOVE -> if (isTrackingTouch) touchEventConsumed = true
            MotionEvent.ACTION_UP -> {
                touchEventConsumed = isTrackingTouch
                isTrackingTouch = false
            }
            // A cancel ends tracking without consuming the event, so neither a progress update nor
            // a stop callback follows.
            MotionEvent.ACTION_CANCEL -> isTrackingTouch = false
            else -> {
            }
        }

        val scale = maxProgress - minProgress

        if (touchEventConsumed) {
            val x1 = -localizedX
            val y1 = -localizedY

            // The angle runs clockwise from the top, and Y is flipped so that up is positive. A
            // touch straight to the right gives 0.25, so with minProgress 1 and maxProgress 11
            // progress becomes 3.5.
            val angle = Math.PI + Math.atan2(x1.toDouble(), y1.toDouble())
            val normalizedAngle = (angle / (Math.PI * 2.0)).toFloat()

            var progress = normalizedAngle * scale
            // After the first event, revolutions counts crossings of the top, and a drag past the
            // top pins the value instead of wrapping. From 0.99, dragging clockwise to 0.01 gives
            // 1.01, so progress stays at maxProgress.
            if (event.action != MotionEvent.ACTION_DOWN) {
                updateRevolutions(localizedX, localizedY)

                val newProgress = normalizedAngle + revolutions
                progress = when {
                    (newProgress < 0) -> 0f
                    (newProgress > 1) -> scale
                    else -> progress
                }
            }
            touchOldXPos = localizedX
            updateProgress(progress + minProgress)

            // These callbacks come after this event's progress update, so onProgressChanged
            // precedes onStartTrackingTouch.
            if(event.action == MotionEvent.ACTION_DOWN) seekCircleChangeListener?.onStartTrackingTouch(this)
            else if(event.action == MotionEvent.ACTION_UP) seekCircleChangeListener?.onStopTrackingTouch(this)

            return true
        }
        return super.onTouchEvent(event)
    }


    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rectWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val rectHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val limitedWidth = Math.min(rectWidth, rectHeight)
        circleOuterRadius = half(limitedWidth).toFloat()
        circleInnerRadius = circleOuterRadius - getCircleWidth(rectWidth)


        // Measuring both axes with the smaller spec makes the view square.
        if(rectWidth > rectHeight ) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
        updateDimensions(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateDimensions(w, h)
    }

    private fun updateDimensions(w: Int, h: Int) {
        if (w == 0 && h == 0) return

        circleCenterX = half(w).toFloat()
        circleCenterY = half(h).toFloat()

        // Leaves half a thumb of margin. A 500 px square with a 60 px thumb gives maxRadius 235,
        // and centring the 40 px ring inside it gives circleRadius 215.
        val maxRadius = half((w - half(getThumbSize())).coerceAtMost(h - half(getThumbSize()))).toFloat()


        val circleWidth = getCircleWidth(w)
        val sectionWidth = circleWidth / sectionRatio

        circleRadius = maxRadius - half(circleWidth)

        // Each dot is one fifth of the ring thickness wide and the full thickness tall, centred on
        // the origin; a 40 px ring gives 8 by 40.
        sectionRect.set(-half(sectionWidth), -half(circleWidth), half(sectionWidth), half(circleWidth))
        sectionHeight = circleWidth
    }

    private fun updateRevolutions(x: Float, y: Float) {
        // In the upper half, moving from right of centre to left crosses the top counterclockwise
        // and lowers the count; the opposite move raises it. The count is clamped to -1..1.
        val passedZero = y > 0 && touchOldXPos >= 0 && x < 0
        val passedDegree360 = y > 0 && touchOldXPos <= 0 && x > 0

        when {
            passedZero -> revolutions--
            passedDegree360 -> revolutions++
        }
        revolutions = (-1f).coerceAtLeast(1f.coerceAtMost(revolutions))
    }

    private fun getCircleWidth(width: Int) = scale(width, circleWidthPercent)

    fun setOnSeekCircleChangeListener(listener: OnSeekCircleChangeListener?) {
        seekCircleChangeListener = listener
    }

    private fun half(value: Int) = value / 2
    private fun half(value: Float) = value / 2
    private fun convertDegreeToRadiant(degree: Double): Double = degree / 57.2957795

    private fun scale(value: Float, percent: Float): Float = value * percent

    private fun scale(value: Int, percent: Float): Float = value * percent
}
