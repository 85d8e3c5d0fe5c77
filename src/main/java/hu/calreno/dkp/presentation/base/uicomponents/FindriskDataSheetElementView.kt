/*
 * Presents one multiple-choice question as a titled radio group whose options carry integer
 * scores. The two-argument constructor inflates the layout and then copies the title and optional
 * description from XML attributes onto the inflated views. configure replaces the group's contents
 * with one radio button per option and stores each score in the button's tag. getSelectedItemScore
 * reads that tag back from whichever button is checked.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R
import kotlinx.android.synthetic.main.component_findrisk_data_sheet_element.view.*

/**
 * Findrisk data sheet element, multiple choice container
 * @constructor
 */
class FindriskDataSheetElementView : ConstraintLayout {

    private var attrs: AttributeSet? = null


    constructor(context: Context) : super(context) {
        inflate(this.context, R.layout.component_findrisk_data_sheet_element, this)
        this.attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(this.context, R.layout.component_findrisk_data_sheet_element, this)
        this.attrs?.let { readXmlAttrs(it) }

        // Stores the attributes and applies them only after inflation, because readXmlAttrs writes
        // to the inflated title and description views.
        this.attrs = attrs;
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(this.context, R.layout.component_findrisk_data_sheet_element, this)
        this.attrs?.let { readXmlAttrs(it) }
    }


    /**
     * Get score of selected option
     * @return Score of selected value as integer, Zero (0) if no selected value
     */
    fun getSelectedItemScore(): Int {
        with(rgOptions) {
            val childCount = this.childCount
            for (i in 0 until childCount) {
                // Each child is cast to RadioButton, and its tag is the Int score set by
                // configure, read back through its string form; e.g. options (No,0),(Yes,3) with
                // Yes checked return 3.
                val item = rgOptions.getChildAt(i) as RadioButton
                if (item.isChecked) {
                    return item.tag.toString().toInt()
                }
            }
        }
        return 0
    }

    /**
     * Reads xml attrs from attribute set
     * @param attrs attribute set
     */
    private fun readXmlAttrs(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FindriskDataSheetElement,
            0, 0
        )

        // index 1: title, index 0: description
        typedArray.getString(1)
            ?.let { tvFindriskTitle.title = it }
        typedArray.getString(0)?.let {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = it
        }

        typedArray.recycle()
    }

    /**
     * Configures component
     *
     * @param optionList List of options - value - score
     */
    fun configure(optionList: ArrayList<Pair<String, Int>>) {
        // Clearing first makes a repeated call replace the options rather than append to them.
        rgOptions.removeAllViews()

        optionList.forEachIndexed { index, item ->
            val radio = inflate(
                context,
                R.layout.component_find_risk_data_sheet_option,
                null
            ) as RadioButton
            // A button inflated with a null root has no RadioGroup layout params, so they are set
            // here to make each option full-width.
            radio.layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            radio.text = item.first
            radio.tag = item.second

            rgOptions.addView(radio)
            // Checking the first option means a score is available right after a non-empty
            // configure; an empty list leaves nothing checked, so the score is 0.
            if (index == 0) radio.isChecked = true
        }
    }
}
