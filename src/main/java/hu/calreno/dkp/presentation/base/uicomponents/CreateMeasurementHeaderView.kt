/*
 * Draws a header with a title and an optional info icon. The title and whether the icon shows are
 * read from XML attributes when the view is built. Taps on the whole view go to the header
 * listener, and taps on the icon go to the info listener. Both listeners are read when the tap
 * happens, so they can be set at any time after inflation.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity

class CreateMeasurementHeaderView : ConstraintLayout {
	private var attrs: AttributeSet? = null
	private var activity: BaseActivity? = null
	private var headerClickListener: HeaderClickListener? = null
	private var headerInfoClickListener: HeaderInfoClickListener? = null

	constructor(context: Context) : super(context) {
		inflate(context, R.layout.component_create_measurement_header, this)
		attrs?.let {
			readXmlAttrs(it)
		}
		setOnClickListener {
			headerClickListener?.onClick()
		}
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		inflate(context, R.layout.component_create_measurement_header, this)
		this.attrs?.let {
			readXmlAttrs(it)
		}
		setOnClickListener {
			headerClickListener?.onClick()
		}
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		inflate(context, R.layout.component_create_measurement_header, this)
		this.attrs?.let {
			readXmlAttrs(it)
		}
		setOnClickListener {
			headerClickListener?.onClick()
		}
		// Keeps the attribute set and applies its title and icon settings.
		this.attrs = attrs
		readXmlAttrs(attrs)
	}

	private fun getActivity(): BaseActivity {
		// Falls back to the view's context, which throws ClassCastException unless that context is
		// a BaseActivity.
		return activity ?: context as BaseActivity
	}

	@SuppressLint("ResourceType")
	private fun readXmlAttrs(attrs: AttributeSet) {
		val xmlAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.CreateMeasurementHeaderView, 0, 0)

		// Reads the styleable entry at index 1 as the title; when it is absent, the layout's own
		// text stays.
		val titleRes = xmlAttrs.getString(1)

		titleRes?.let {
			findViewById<TextView>(R.id.tvNewMeasurementTitle).text = titleRes
		}

		// Index 0 turns the info icon on; the default false leaves the icon as the layout declares
		// it and gives it no click handler.
		val showInfoIcon = xmlAttrs.getBoolean(0, false)

		if(showInfoIcon){
			findViewById<ImageView>(R.id.ivMeasurementHeaderIconInfo).apply {
				visibility = View.VISIBLE
				setOnClickListener {
					headerInfoClickListener?.onClick()
				}
			}
		}

		// The TypedArray has to be recycled once both values are read.
		xmlAttrs.recycle()
	}

	/**
	 * Reads and writes the TextView directly, so setting it replaces any title that came from XML.
	 */
	var title: String
		get() = findViewById<TextView>(R.id.tvNewMeasurementTitle).text.toString()
		set(value) {
			findViewById<TextView>(R.id.tvNewMeasurementTitle).apply {
				text = value
			}
		}

	fun setOnHeaderClickedListener(listener: HeaderClickListener) {
		headerClickListener = listener
	}

	fun setOnHeaderInfoClickedListener(listener: HeaderInfoClickListener) {
		headerInfoClickListener = listener
	}

	interface HeaderClickListener {
		fun onClick()
	}

	interface HeaderInfoClickListener {
        fun onClick()
    }
}
