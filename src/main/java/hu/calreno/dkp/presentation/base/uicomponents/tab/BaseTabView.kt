/*
 * Serves as the common base of the tab selector views. It gives them the hosting activity and two
 * styling helpers, which subclasses apply to their tab TextViews by first resetting every tab and
 * then marking the chosen one active.
 */
package hu.calreno.dkp.presentation.base.uicomponents.tab

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity

/**
 * A tab választó komponensek alap nézete
 */
abstract class BaseTabView : ConstraintLayout {
    /**
     * When the backing field is null the getter casts context to BaseActivity, and with any other
     * context type the cast throws ClassCastException.
     */
    protected var activity: BaseActivity? = null
        get() = field ?: context as BaseActivity

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //aktív tab beállítása
    protected fun setActiveTab(tabText: TextView) {
        // The drawable replaces the background set by the default state; both states use bold
        // type, so only background and text colour tell the active tab apart.
        tabText.background = ContextCompat.getDrawable(context, R.drawable.border_bottom_orange)
        tabText.setTypeface(null, Typeface.BOLD)
        tabText.setTextColor(ContextCompat.getColor(context, R.color.black))
    }

    //alapértelmezett tab beállítás
    protected fun setTabDefaultState(tabText: TextView) {
        // Half-transparent black text on a light yellow background marks an inactive tab.
        tabText.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_light))
        tabText.setTypeface(null, Typeface.BOLD)
        tabText.setTextColor(ContextCompat.getColor(context, R.color.black_alpha_50))
    }
}
