/*
 * A header view that shows one title line, inflating component_yellow_title into itself and taking
 * its text from the YellowTitleView XML attribute or from the title property. The two-argument
 * constructor, which LayoutInflater uses for XML, stores the attribute set and applies it after
 * inflating, so tvTitle exists when written.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.calreno.dkp.R
import kotlinx.android.synthetic.main.component_yellow_title.view.*

class YellowTitleView : ConstraintLayout {

    private var attrs: AttributeSet? = null

    // The getter reads tvTitle rather than the backing field, so an XML-set title is returned too,
    // and blank text gives null.
    var title: String? = null
        get() = tvTitle.text.toString().takeIf { it.isNotBlank() }
        set(value) {
            tvTitle.text = value
            field = value
        }

    constructor(context: Context) : super(context) {
        View.inflate(this.context, R.layout.component_yellow_title, this)
        attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(this.context, R.layout.component_yellow_title, this)
        this.attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(this.context, R.layout.component_yellow_title, this)
        this.attrs?.let { readXmlAttrs(it) }
        this.attrs = attrs
        // This must come after View.inflate, because readXmlAttrs writes to tvTitle.
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.YellowTitleView, 0, 0).apply {
            // 0: title text
            getString(0)?.let {
                tvTitle.text = it
            }
            // The pooled TypedArray is returned after the title is read.
            recycle()
        }
    }

}
