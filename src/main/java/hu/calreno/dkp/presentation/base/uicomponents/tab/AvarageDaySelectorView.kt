/*
 * Shows a strip of four averaging periods (7, 14, 30 and 90 days) on the shared four-tab layout.
 * Each constructor inflates the layout, marks the 7-day tab active, fills in the labels and wires
 * the clicks. A click and an outside call both go through selectTab, which restyles every tab with
 * the BaseTabView helpers and then reports the period to the registered listener. The only state
 * held is that one listener, so a selection made before setOnSelectionListener is reported to no
 * one.
 */
package hu.calreno.dkp.presentation.base.uicomponents.tab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MeasurementAvarageType

/**
 * Az Átlagmérések választó komponense
 */
class AvarageDaySelectorView : BaseTabView {
    /**
     * Null until setOnSelectionListener runs, so the selection made in the constructors never
     * reaches a listener.
     */
    private var clickListener: TabTypeClickListener? = null

    constructor(context: Context) : super(context) {
        // The layout is shared with the measurement type selector, so its view IDs name blood
        // sugar and numbered tabs; tvBloodSugar holds the 7-day period here.
        View.inflate(context, R.layout.component_list_type_selector, this)
        selectTab(MeasurementAvarageType.DAYS_7)
        setTexts()
        initClickListeners()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_list_type_selector, this)
        selectTab(MeasurementAvarageType.DAYS_7)
        setTexts()
        initClickListeners()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_list_type_selector, this)
        selectTab(MeasurementAvarageType.DAYS_7)
        setTexts()
        initClickListeners()
    }

    /**
     * Labels are read through the activity getter, which casts the context to BaseActivity, so
     * this view has to be created with a BaseActivity context.
     */
    private fun setTexts() {
        findViewById<TextView>(R.id.tvBloodSugar).text = activity?.applicationContext?.getString(R.string.avarage_7_days)
        findViewById<TextView>(R.id.tvSecondTab).text = activity?.applicationContext?.getString(R.string.avarage_14_days)
        findViewById<TextView>(R.id.tvThiredTab).text = activity?.applicationContext?.getString(R.string.avarage_30_days)
        findViewById<TextView>(R.id.tvFourthTab).text = activity?.applicationContext?.getString(R.string.avarage_90_days)
    }

    private fun initClickListeners() {
        //7 napos átlag tab
        findViewById<TextView>(R.id.tvBloodSugar).setOnClickListener {
            selectTab(MeasurementAvarageType.DAYS_7)
        }

        //14 napos átlag tab
        findViewById<TextView>(R.id.tvSecondTab).setOnClickListener {
            selectTab(MeasurementAvarageType.DAYS_14)
        }

        //30 napos átlag tab
        findViewById<TextView>(R.id.tvThiredTab).setOnClickListener {
            selectTab(MeasurementAvarageType.DAYS_30)
        }

        //90 napos átlag tab
        findViewById<TextView>(R.id.tvFourthTab).setOnClickListener {
            selectTab(MeasurementAvarageType.DAYS_90)
        }
    }

    /**
     * Public, so callers can switch the period in code; user clicks and calls from code take the
     * same path and both end in a listener callback.
     */
    fun selectTab(tab: MeasurementAvarageType) {
        //kijelölés tisztítása mindegyik tabon
        setTabDefaultState(findViewById(R.id.tvBloodSugar))
        setTabDefaultState(findViewById(R.id.tvSecondTab))
        setTabDefaultState(findViewById(R.id.tvThiredTab))
        setTabDefaultState(findViewById(R.id.tvFourthTab))

        //azon tab beállítása, amire éppen klikkeltünk
        when (tab) {
            // Any other value falls to the empty branch, where no tab is highlighted, but it is
            // still passed to the listener below.
            MeasurementAvarageType.DAYS_7 -> setActiveTab(findViewById(R.id.tvBloodSugar))
            MeasurementAvarageType.DAYS_14 -> setActiveTab(findViewById(R.id.tvSecondTab))
            MeasurementAvarageType.DAYS_30 -> setActiveTab(findViewById(R.id.tvThiredTab))
            MeasurementAvarageType.DAYS_90 -> setActiveTab(findViewById(R.id.tvFourthTab))
            else -> {}
        }

        clickListener?.onClick(tab)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnSelectionListener(listener: TabTypeClickListener) {
        this.clickListener = listener
    }

    //felhasználói kattintás callback
    interface TabTypeClickListener {
        fun onClick(selectedTab: MeasurementAvarageType)
    }
}
