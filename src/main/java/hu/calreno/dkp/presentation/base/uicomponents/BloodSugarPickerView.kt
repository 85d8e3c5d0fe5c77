/*
 * Shows a blood sugar value on a circular seek control with a text readout, in one of two modes.
 * In the editable mode, dragging the circle or choosing digits in the host activity's picker
 * dialog updates the text and the circle and passes the value to a registered listener. Setting
 * constantCirclePercents switches the view to a read-only summary: the circle is split into red,
 * green and blue sections, and the text shows the share of each nonzero level, rotating among them
 * on a Timer when there is more than one. Formatting, strings and dialogs all come from the host
 * BaseMeasurementActivity, reached through the view's context. The rotation keeps running until
 * stopValueChanging cancels the timer.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BloodSugarLevel
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementActivity
import kotlinx.android.synthetic.main.component_blood_sugar_picker.view.*
import java.util.Timer
import java.util.TimerTask

/**
 * Each of the three constructors inflates the same layout and wires the same listeners, so any
 * change to that wiring has to be made in all three.
 */
class BloodSugarPickerView : ConstraintLayout {

    /**
     * The backing field is never assigned here, so every read casts the context. The view
     * therefore needs a context that is a BaseMeasurementActivity, or the cast throws
     * ClassCastException.
     */
    private var activity: BaseMeasurementActivity? = null
        get() = field ?: context as BaseMeasurementActivity
    /**
     * Holds the rotation timer started by the constantCirclePercents setter; stopValueChanging
     * cancels it.
     */
    var timer: Timer? = null
    private var attrs: AttributeSet? = null
    /**
     * Receives drag events and picked values. Only one listener is kept, and a later registration
     * replaces the earlier one.
     */
    private var bloodSugarProgressChangedListener: BloodSugarProgressChangedListener? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_blood_sugar_picker, this)
        attrs?.let { readXmlAttrs(it) }

        // The circle draws its labels with the host activity's formatter, which keeps them
        // consistent with the text readout.
        seekCircle.formatter = activity!!.formatter

        // Drag updates only the text here, because the circle has already moved itself; the
        // listener gets every intermediate value.
        seekCircle.setOnSeekCircleChangeListener(object : SeekCircleView.OnSeekCircleChangeListener {
            override fun onProgressChanged(seekCircle: SeekCircleView?, progress: Float) {
                updateProgressText(progress)
                bloodSugarProgressChangedListener?.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekCircle: SeekCircleView?) {
                bloodSugarProgressChangedListener?.onStartTouchTracking()
            }

            override fun onStopTrackingTouch(seekCircle: SeekCircleView?) {
                bloodSugarProgressChangedListener?.onStopTouchTracking()
            }
        })

        clBloodSugar.setOnClickListener {
            // Split the displayed value into its digits for the picker dialog
            val (hundreds, tens, units) = when {
                // The readout uses a comma decimal separator, so "12,4" (four chars) becomes (1,
                // 2, 4), and "5,6" (three chars) takes first and last to give (0, 5, 6), skipping
                // the comma.
                tvBloodSugar.text.length == 4 -> Triple(tvBloodSugar.text.first().toString().toInt(), tvBloodSugar.text[1].toString().toInt(), tvBloodSugar.text.last().toString().toInt())
                else -> Triple(0,tvBloodSugar.text.first().toString().toInt(), tvBloodSugar.text.last().toString().toInt())
            }

            // A value picked in the dialog updates both text and circle, since the circle did not
            // move itself, and is then reported to the listener.
            activity!!.showValuePickerDialog(hundreds, tens, units, MeasurementType.BLOOD_SUGAR) {
                updateProgressText(it)
                updateProgressCircle(it)
                bloodSugarProgressChangedListener?.onProgressChanged(it)
            }
        }

        // The info icon opens an HTML-formatted explanation whose only button closes the dialog.
        ivBloodSugarPickerInfo.setOnClickListener {
            with(activity!!) {
                buildDialog(
                    message = HtmlCompatTextView.getHtmlText(getLanguageString(R.string.blood_graph_pie_chart_info))
                ) as AlertDialog
            }.apply {
                setButton(AlertDialog.BUTTON_POSITIVE, activity!!.getLanguageString(R.string.ok)) { _, _ ->
                    dismiss()
                }
                show()
            }
        }
    }

    /**
     * Same setup as the single-argument constructor, for inflation with a style.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle : Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_blood_sugar_picker, this)
        this.attrs?.let { readXmlAttrs(it) }

        seekCircle.formatter = activity!!.formatter

        seekCircle.setOnSeekCircleChangeListener(object : SeekCircleView.OnSeekCircleChangeListener {
            override fun onProgressChanged(seekCircle: SeekCircleView?, progress: Float) {
                updateProgressText(progress)
                bloodSugarProgressChangedListener?.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekCircle: SeekCircleView?) {
                bloodSugarProgressChangedListener?.onStartTouchTracking()
            }

            override fun onStopTrackingTouch(seekCircle: SeekCircleView?) {
                bloodSugarProgressChangedListener?.onStopTouchTracking()
            }
        })

        clBloodSugar.setOnClickListener {
            // Split the displayed value into its digits for the picker dialog
            val (hundreds, tens, units) = when {
                tvBloodSugar.text.length == 4 -> Triple(tvBloodSugar.text.first().toString().toInt(), tvBloodSugar.text[1].toString().toInt(), tvBloodSugar.text.last().toString().toInt())
                else -> Triple(0,tvBloodSugar.text.first().toString().toInt(), tvBloodSugar.text.last().toString().toInt())
            }

            activity!!.showValuePickerDialog(hundreds, tens, units, MeasurementType.BLOOD_SUGAR) {
                updateProgressText(it)
                updateProgressCircle(it)
                bloodSugarProgressChangedListener?.onProgressChanged(it)
            }
        }

        ivBloodSugarPickerInfo.setOnClickListener {
            with(activity!!) {
                buildDialog(
                    message = HtmlCompatTextView.getHtmlText(getLanguageString(R.string.blood_graph_pie_chart_info))
                ) as AlertDialog
            }.apply {
                setButton(AlertDialog.BUTTON_POSITIVE, activity!!.getLanguageString(R.string.ok)) { _, _ ->
                    dismiss()
                }
                show()
            }
        }
    }

    /**
     * Same setup again, used for inflation from XML; unlike the other two, it also applies the XML
     * attributes at the end.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_blood_sugar_picker, this)
        this.attrs?.let { readXmlAttrs(it) }

        seekCircle.formatter = activity!!.formatter

        seekCircle.setOnSeekCircleChangeListener(object : SeekCircleView.OnSeekCircleChangeListener {
            override fun onProgressChanged(seekCircle: SeekCircleView?, progress: Float) {
                updateProgressText(progress)
                bloodSugarProgressChangedListener?.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekCircle: SeekCircleView?) {
                bloodSugarProgressChangedListener?.onStartTouchTracking()
            }

            override fun onStopTrackingTouch(seekCircle: SeekCircleView?) {
                bloodSugarProgressChangedListener?.onStopTouchTracking()
            }
        })

        clBloodSugar.setOnClickListener {
            // Split the displayed value into its digits for the picker dialog
            val (hundreds, tens, units) = when {
                tvBloodSugar.text.length == 4 -> Triple(tvBloodSugar.text.first().toString().toInt(), tvBloodSugar.text[1].toString().toInt(), tvBloodSugar.text.last().toString().toInt())
                else -> Triple(0,tvBloodSugar.text.first().toString().toInt(), tvBloodSugar.text.last().toString().toInt())
            }

            activity!!.showValuePickerDialog(hundreds, tens, units, MeasurementType.BLOOD_SUGAR) {
                updateProgressText(it)
                updateProgressCircle(it)
                bloodSugarProgressChangedListener?.onProgressChanged(it)
            }
        }

        ivBloodSugarPickerInfo.setOnClickListener {
            with(activity!!) {
                buildDialog(
                    message = HtmlCompatTextView.getHtmlText(getLanguageString(R.string.blood_graph_pie_chart_info))
                ) as AlertDialog
            }.apply {
                setButton(AlertDialog.BUTTON_POSITIVE, activity!!.getLanguageString(R.string.ok)) { _, _ ->
                    dismiss()
                }
                show()
            }
        }

        // Runs after inflation, because readXmlAttrs writes into the inflated child views.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    /**
     * editableView is shown only while the value cannot be edited.
     */
    var isEditable = true
        set(value) {
            editableView.isVisible = !value
            field = value
        }

    /**
     * Forwarded straight to the circle; the stored field only serves later reads.
     */
    var circleWidthPercent = 0f
    set(value) {
        seekCircle.circleWidthPercent = value
        field = value
    }

    /**
     * The getter reads the circle's own value, so it reflects whatever was last set on the circle.
     */
    var constantCirclePercents: Triple<Float, Float, Float>?
        get() = seekCircle.constantCirclePercents
        set(value) {
            // A null value leaves the current display untouched.
            if (value == null) return
            // Cancels any earlier rotation so two timers never write to the readout at once.
            stopValueChanging()

            val red = ContextCompat.getColor(context, R.color.red)
            val green = ContextCompat.getColor(context, R.color.green2)
            val blue = ContextCompat.getColor(context, R.color.blue2)

            // In summary mode, tapping the readout no longer opens the picker dialog.
            clBloodSugar.isClickable = false
            clBloodSugar.isFocusable = false

            tvBloodSugar.background = null
            tvBloodSugar.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.text_blood_sugar_picker).toFloat()
            )

            // Only levels with a nonzero share are listed, in the order LOW, NORMAL, HIGH, so
            // (0.2, 0, 0.8) yields [LOW, HIGH].
            val bloodSugarLevels = arrayListOf<BloodSugarLevel>()

            if (value.first != 0f) bloodSugarLevels.add(BloodSugarLevel.LOW)
            if (value.second != 0f) bloodSugarLevels.add(BloodSugarLevel.NORMAL)
            if (value.third != 0f) bloodSugarLevels.add(BloodSugarLevel.HIGH)

            // With all three shares zero, the view shows a centred green "0" with no description
            // and paints every circle section green.
            if (bloodSugarLevels.isEmpty()) {
                tvBloodSugar.text = "0"
                tvBloodSugarDescription.visibility = GONE
                tvBloodSugar.setTextColor(green)

                // A vertical bias of 0.5 centres the readout, because the hidden description no
                // longer takes up room.
                val params = (clBloodSugar.layoutParams as LayoutParams)

                params.verticalBias = 0.5f
                clBloodSugar.layoutParams = params

                seekCircle.firstSectionColor = green
                seekCircle.secondSectionColor = green
                seekCircle.thirdSectionColor = green
                seekCircle.constantCirclePercents = value
                return
            }

            when {
                // A single level is drawn once, so no timer is needed.
                bloodSugarLevels.size == 1 -> {
                    changeLevelColor(bloodSugarLevels.first(), red, green, blue, value)
                }
                else -> {
                    // Index of the next level to show. It is kept outside the task so it persists
                    // between runs.
                    var count = 0
                    timer = Timer()
                    // The first run starts at once and the rest follow every 3000 ms. The task
                    // runs on the Timer's background thread.
                    timer?.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            // post moves the view updates onto the UI thread, since views may only
                            // be changed there.
                            post {
                                changeLevelColor(bloodSugarLevels[count], red, green, blue, value)

                                // The index wraps around: with [LOW, HIGH] it goes 0, 1, 0, 1, so
                                // the readout alternates every three seconds.
                                count = when {
                                    (count + 1) > bloodSugarLevels.lastIndex -> 0
                                    else -> count + 1
                                }
                            }
                        }
                    }, 0L, 3000L)
                }
            }

            // Reached only when at least one level is nonzero. The sections keep a fixed red,
            // green and blue order, matching the LOW, NORMAL and HIGH colours used by
            // changeLevelColor.
            seekCircle.firstSectionColor = red
            seekCircle.secondSectionColor = green
            seekCircle.thirdSectionColor = blue
            tvBloodSugarDescription.visibility = VISIBLE
            seekCircle.constantCirclePercents = value
        }

    /**
     * Attribute indices 0 and 1 follow the order of the entries in the BloodSugarPickerView
     * styleable.
     */
    private fun readXmlAttrs(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BloodSugarPickerView,
            0, 0).apply {
            // Index 0 is an optional description text; when it is absent, the layout's own text
            // stays.
            getString(0)?.let { content ->
                tvBloodSugarDescription.text = content
            }

            // Index 1 can only show the info icon, never hide it, and it defaults to false.
            if (getBoolean(1, false)) {
                ivBloodSugarPickerInfo.visibility = VISIBLE
            }

            // Returns the TypedArray to the system once both values have been read.
            recycle()
        }
    }

    /**
     * Does nothing when no rotation has been started.
     */
    fun stopValueChanging() {
        timer?.cancel()
    }

    /**
     * Picks the share for the given level from the triple, then colours the number and the
     * description to match it.
     */
    private fun changeLevelColor(bloodSugarLevel: BloodSugarLevel, red: Int, green: Int, blue: Int,
                                 percents : Triple<Float, Float, Float>) {
        when (bloodSugarLevel) {
            BloodSugarLevel.LOW -> {
                tvBloodSugar.text = activity!!.formatter.decimalFormatter(percents.first).replace(".", ",")
                tvBloodSugar.setTextColor(red)
                tvBloodSugarDescription.setTextColor(red)
                tvBloodSugarDescription.text = activity!!.getLanguageString(R.string.blood_sugar_low)
            }
            BloodSugarLevel.NORMAL -> {
                tvBloodSugar.text = activity!!.formatter.decimalFormatter(percents.second).replace(".", ",")
                tvBloodSugar.setTextColor(green)
                tvBloodSugarDescription.setTextColor(green)
                tvBloodSugarDescription.text = activity!!.getLanguageString(R.string.blood_sugar_normal)
            }
            BloodSugarLevel.HIGH -> {
                tvBloodSugar.text = activity!!.formatter.decimalFormatter(percents.third).replace(".", ",")
                tvBloodSugar.setTextColor(blue)
                tvBloodSugarDescription.setTextColor(blue)
                tvBloodSugarDescription.text = activity!!.getLanguageString(R.string.blood_sugar_high)
            }
        }
    }

    /**
     * The formatter's output has its dots swapped for commas, so "5.6" is shown as "5,6". The
     * click handler relies on this format when it splits the digits.
     */
    private fun updateProgressText(progress: Float) {
        tvBloodSugar.text = activity!!.formatter.decimalFormatter(progress).replace(".", ",")
    }

    private fun updateProgressCircle(progress: Float) {
        seekCircle.progress = progress
    }

    /**
     * Replaces any earlier listener.
     */
    fun setOnBloodSugarProgressChangedListener(listener: BloodSugarProgressChangedListener) {
        this.bloodSugarProgressChangedListener = listener
    }

    /**
     * Reads the circle rather than the text, so the value is the unrounded progress.
     */
    fun getBloodSugar(): Float {
        return seekCircle.progress
    }

    /**
     * Updates text and circle without notifying the listener, unlike a drag or a pick in the
     * dialog.
     */
    fun setBloodSugar(progress: Float) {
        updateProgressText(progress)
        updateProgressCircle(progress)
    }

    /**
     * onProgressChanged fires for drags and dialog picks, and the tracking callbacks bracket a
     * drag on the circle.
     */
    interface BloodSugarProgressChangedListener {
        fun onProgressChanged(progress: Float)
        fun onStartTouchTracking()
        fun onStopTouchTracking()
    }
}
