/*
 * Compound view that shows a day count, an average blood sugar value with its unit, and a
 * measurement count, each in its own TextView from an inflated layout. Each constructor inflates
 * the layout first and then sets all three values to zero, so every field starts as a dash.
 * Assigning a property later rewrites its text through the setter. Optional XML attributes set
 * per-field text sizes in pixels, and the labels come from the host BaseActivity's language
 * strings.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.component_blood_sugar_average_view.view.*

class AverageBloodSugarView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_blood_sugar_average_view, this)
        attrs?.let {
            readXmlAttrs(it)
        }
        // These assignments run the setters, which need the inflated TextViews, so they must stay
        // after inflate.
        numberOfDays = 0
        bloodSugar = 0f
        numberOfMeasurements = 0
    }

    private var attrs: AttributeSet? = null
    private var activity: BaseActivity? = null

    // Falls back to casting the context, which throws if the view is hosted outside a BaseActivity
    // while activity is null.
    private val baseActivity: BaseActivity
        get() {
            return activity ?: context as BaseActivity
        }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_blood_sugar_average_view, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
        numberOfDays = 0
        bloodSugar = 0f
        numberOfMeasurements = 0
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_blood_sugar_average_view, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
        numberOfDays = 0
        bloodSugar = 0f
        numberOfMeasurements = 0
        // The attrs are stored here, then the text sizes are applied from them.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.AverageBloodSugarView, 0, 0)
        // A default of -1 marks an attribute as absent, so only the sizes actually given in XML
        // override the layout.
        val numberOfDaysTextSize = array.getDimensionPixelSize(1, -1).toFloat()
        val bloodSugarTextSize = array.getDimensionPixelSize(0, -1).toFloat()
        val numberOfMeasurementsTextSize = array.getDimensionPixelSize(2, -1).toFloat()
        if (numberOfDaysTextSize != -1f) {
            tvNumberOfDays.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberOfDaysTextSize)
        }
        if (bloodSugarTextSize != -1f) {
            tvBloodSugar.setTextSize(TypedValue.COMPLEX_UNIT_PX, bloodSugarTextSize)
            // The unit is drawn at three quarters of the value's size; for example, 40px gives
            // 30px.
            tvBloodSugarUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, bloodSugarTextSize * 0.75f)
        }
        if (numberOfMeasurementsTextSize != -1f) {
            tvNumberOfMeasurements.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberOfMeasurementsTextSize)
        }

        // The TypedArray must be returned to the pool after reading.
        array.recycle()
    }

    var numberOfDays: Int? = null
        set(value) {
            // Both null and 0 show a dash; for example, 7 gives "7 " followed by the day label.
            tvNumberOfDays.text = "${if (value != null && value != 0) value else "-"} ${baseActivity.getLanguageString(R.string.day)}"
            field = value
        }

    var bloodSugar: Float? = null
        set(value) {
            tvBloodSugar.text = if (value != null && value != 0f) {
                // The formatted value has its dots replaced by commas, so 5.4 shows as 5,4.
                baseActivity.formatter.decimalFormatter(value, 1).replace(".", ",")
            } else "-"
            tvBloodSugarUnit.text = " ${baseActivity.getLanguageString(R.string.blood_sugar_unit)}"
            field = value
        }

    var numberOfMeasurements: Int? = null
        set(value) {
            // Same rule as numberOfDays: null or 0 shows a dash before the measurement label.
            tvNumberOfMeasurements.text = "${if (value != null && value != 0) value else "-"} ${baseActivity.getLanguageString(R.string.measurement)}"
            field = value
        }
}
