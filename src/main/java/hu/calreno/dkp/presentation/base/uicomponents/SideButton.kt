/*
 * Inflates a side button layout into this ConstraintLayout and fills its title and icon from the
 * XML attributes passed to the two-argument constructor.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R

class SideButton : ConstraintLayout {

    private var attrs : AttributeSet? = null

    constructor(context: Context) : super(context) {
        init(context)

        if(attrs != null ) readXmlAttrs(attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)

        if(this.attrs != null ) readXmlAttrs(this.attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)

        if(this.attrs != null ) readXmlAttrs(this.attrs!!)

        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.component_side_button, this)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SideButton,
            0, 0
        )

        // If the title attribute is absent, the layout's own text stays.
        val title = a.getString(1)
        title?.let { findViewById<TextView>(R.id.tvTitle).text = it }

        // The icon view is made visible only for a non-zero resource id; otherwise it keeps the
        // visibility set in the layout.
        val iconId = a.getResourceId(0, 0)
        if (iconId != 0) {
            findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivIcon).setImageResource(iconId)
        }

        // Must run after all reads, since the typed array is released here.
        a.recycle()
    }
}
