/*
 * A title row with an optional description and icon, built by inflating component_text_row into
 * this ConstraintLayout and filling it from the TextRow XML attributes. The description view is
 * meant to be visible only while it holds text. Both the setter and readXmlAttrs make it visible
 * when text arrives, and the setter hides it with GONE on null or blank input.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.calreno.dkp.R
import kotlinx.android.synthetic.main.component_text_row.view.*

class TextRowView : ConstraintLayout {

    private var attrs: AttributeSet? = null

    // Blank text in tvTitle reads back as null.
    var title: String?
        get() = tvTitle.text.takeIf { !it.isBlank() }?.toString()
        set(value) {
            tvTitle.text = value
        }

    var description: String?
        get() = tvDescription.text.takeIf { !it.isBlank() }?.toString()
        set(value) {
            // Null, empty or whitespace-only input skips the let branch, so the run branch hides
            // the view without writing the text.
            value.takeIf { !it.isNullOrBlank() }
                ?.let {
                    if (tvDescription.visibility == View.GONE) {
                        tvDescription.visibility = View.VISIBLE
                    }
                    tvDescription.text = it
                }
                ?: run {
                    tvDescription.visibility = View.GONE
                }
        }

    constructor(context: Context) : super(context) {
        View.inflate(this.context, R.layout.component_text_row, this)
        attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(this.context, R.layout.component_text_row, this)
        this.attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(this.context, R.layout.component_text_row, this)
        this.attrs?.let { readXmlAttrs(it) }
        this.attrs = attrs
        // The attributes are applied only after inflation, because tvTitle, tvDescription and
        // ivIcon must exist first.
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.TextRow, 0, 0).apply {
            // 2: when false, the row gets a white background
            if (!getBoolean(2, true)) {
                (clParent as ConstraintLayout).setBackgroundColor(ContextCompat.getColor(
                    context,
                    R.color.white
                ))
            }
            // 3: title text
            getString(3)?.let {
                tvTitle.text = it
            }
            // 0: description text
            getString(0)?.let {
                tvDescription.visibility = View.VISIBLE
                tvDescription.text = it
            }

            // 1: icon drawable
            val icon = getResourceId(1, 0)
            // A resource id of 0 means no icon attribute was given, so ivIcon keeps the visibility
            // the layout gives it.
            if (icon != 0) {
                ivIcon.visibility = View.VISIBLE
                ivIcon.setImageResource(icon)
            }
            // The pooled TypedArray is returned once all four attributes have been read.
            recycle()
        }
    }
}
