/*
 * A labelled on/off row that inflates component_switch_row into itself and fills the title,
 * checkbox and optional icon from the SwitchRow XML attributes. A tap on clickArea flips the
 * checkbox, then reports the new state to the single registered listener. Setting isChecked in
 * code changes the checkbox without calling that listener.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.calreno.dkp.R
import kotlinx.android.synthetic.main.component_switch_row.view.*

class SwitchRowView : ConstraintLayout {

    private var attrs: AttributeSet? = null

    // The getter reads tvTitle, not the backing field, so a title set from XML is returned too,
    // and blank text comes back as null.
    var title: String? = null
        get() = tvTitle.text.toString().takeIf { it.isNotBlank() }
        set(value) {
            tvTitle.text = value
            field = value
        }

    var icon: Int = 0
        set(value) {
            // Only the image changes here; ivIcon's visibility is left as it is, and readXmlAttrs
            // is what makes it visible.
            ivIcon.setImageResource(value)
            field = value
        }

    var isChecked: Boolean
        get() = checkbox.isChecked
        set(value) {
            checkbox.isChecked = value
        }

    var isDisabled: Boolean = false

    private var checkListener: OnCheckedChangeListener? = null

    constructor(context: Context) : super(context) {
        View.inflate(this.context, R.layout.component_switch_row, this)
        attrs?.let { readXmlAttrs(it) }
        // The toggle happens before the notify call, so the listener receives the new state.
        clickArea.setOnClickListener {
            checkbox.isChecked = !checkbox.isChecked
            checkListener?.onCheckChanged(checkbox.isChecked)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(this.context, R.layout.component_switch_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        clickArea.setOnClickListener {
            checkbox.isChecked = !checkbox.isChecked
            checkListener?.onCheckChanged(checkbox.isChecked)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(this.context, R.layout.component_switch_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        clickArea.setOnClickListener {
            checkbox.isChecked = !checkbox.isChecked
            checkListener?.onCheckChanged(checkbox.isChecked)
        }
        this.attrs = attrs
        // This runs after inflation, so the child views it writes to already exist.
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.SwitchRow, 0, 0).apply {
            // 2: title text
            getString(2)?.let {
                tvTitle.text = it
            }
            // 0: initial checked state
            val checked = getBoolean(0, false)
            checkbox.isChecked = checked

            // 1: icon drawable
            val icon = getResourceId(1, 0)
            if (icon != 0) {
                // Reassigning layoutParams makes the view apply the new 0.12 horizontal bias.
                guideLine.layoutParams = guideLine.layoutParams.apply {
                    (this as ConstraintLayout.LayoutParams).horizontalBias = 0.12f
                }
                ivIcon.visibility = View.VISIBLE
                ivIcon.setImageResource(icon)
            }
            // The TypedArray is pooled, so it is returned only after its last read.
            recycle()
        }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        // This replaces any earlier listener, because only one is kept.
        checkListener = listener
    }

    interface OnCheckedChangeListener {
        fun onCheckChanged(isChecked: Boolean)
    }

}
