/*
 * Shows a strip for picking a measurement type (blood sugar, carbohydrate, insulin or note) on the
 * same four-tab layout as the average-day selector. Each constructor inflates the layout, sets the
 * labels, selects blood sugar and wires the clicks. selectTab records the choice in
 * lastSelectedTab, restyles the tabs through BaseTabView and notifies the listener.
 * configureAvailableTabs only hides or shows the last three tabs and does not change the
 * selection, so a hidden tab can remain selected.
 */
package hu.calreno.dkp.presentation.base.uicomponents.tab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MeasurementType

/**
 * A kijelölhető mérés tipusok (vércukor, szénhidrát, inzulin, megjegyzés) komponense
 */
class MeasurementTypeSelectorView : BaseTabView {
    private var clickListener: TabTypeClickListener? = null
    /**
     * Written at the start of every selectTab call, including the blood sugar selection made
     * during construction, so it is non-null once the view is built.
     */
    var lastSelectedTab: MeasurementType? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_list_type_selector, this)
        // Labels are set before the first selection here; the order does not matter, because
        // selectTab changes only styles and never text.
        setTexts()
        selectTab(MeasurementType.BLOOD_SUGAR)
        initClickListeners()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_list_type_selector, this)
        setTexts()
        selectTab(MeasurementType.BLOOD_SUGAR)
        initClickListeners()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_list_type_selector, this)
        setTexts()
        selectTab(MeasurementType.BLOOD_SUGAR)
        initClickListeners()
    }

    private fun setTexts() {
        // Unlike the average-day selector, labels come straight from the view's own context, so
        // this step needs no BaseActivity cast.
        findViewById<TextView>(R.id.tvBloodSugar).text = context.getString(R.string.blood_sugar_title)
        findViewById<TextView>(R.id.tvSecondTab).text = context.getString(R.string.carbohydrate)
        findViewById<TextView>(R.id.tvThiredTab).text = context.getString(R.string.insulin)
        findViewById<TextView>(R.id.tvFourthTab).text = context.getString(R.string.note)
    }

    //a szénhidrát-, inzulin- és megjegyzés tabok csak akkor látszanak, ha szerepelnek a listában
    fun configureAvailableTabs(tabs: ArrayList<MeasurementType>) {
        // The blood sugar tab is never hidden. For example, tabs = [BLOOD_SUGAR, INSULIN] hides
        // the second and fourth tabs and shows the third. An empty list leaves only blood sugar
        // visible. GONE tabs take no space in the strip.
        findViewById<TextView>(R.id.tvSecondTab).visibility = if (!tabs.contains(MeasurementType.CARBOHYDRATE)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvThiredTab).visibility = if (!tabs.contains(MeasurementType.INSULIN)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvFourthTab).visibility = if (tabs.contains(MeasurementType.NOTE)) View.VISIBLE else View.GONE
    }

    private fun initClickListeners() {
        //vércukor mérések tab
        findViewById<TextView>(R.id.tvBloodSugar).setOnClickListener {
            selectTab(MeasurementType.BLOOD_SUGAR)
        }

        //szénhidrátok tab
        findViewById<TextView>(R.id.tvSecondTab).setOnClickListener {
            selectTab(MeasurementType.CARBOHYDRATE)
        }

        //inzulinok tab
        findViewById<TextView>(R.id.tvThiredTab).setOnClickListener {
            selectTab(MeasurementType.INSULIN)
        }

        //megjegyzések tab
        findViewById<TextView>(R.id.tvFourthTab).setOnClickListener {
            selectTab(MeasurementType.NOTE)
        }
    }

    /**
     * Clicks and calls from code share this path, and each call notifies the listener if one is
     * set.
     */
    fun selectTab(tab: MeasurementType) {
        // Stored before the restyling, so it holds the requested value even when that value
        // matches no branch below.
        lastSelectedTab = tab
        //kijelölés tisztítása mindegyik tabon
        setTabDefaultState(findViewById(R.id.tvBloodSugar))
        setTabDefaultState(findViewById(R.id.tvSecondTab))
        setTabDefaultState(findViewById(R.id.tvThiredTab))
        setTabDefaultState(findViewById(R.id.tvFourthTab))

        //azon tab beállítása, amire éppen klikkeltünk
        when (tab) {
            // An unmatched value leaves every tab in the default style but still reaches the
            // listener.
            MeasurementType.BLOOD_SUGAR -> setActiveTab(findViewById(R.id.tvBloodSugar))
            MeasurementType.CARBOHYDRATE -> setActiveTab(findViewById(R.id.tvSecondTab))
            MeasurementType.INSULIN -> setActiveTab(findViewById(R.id.tvThiredTab))
            MeasurementType.NOTE -> setActiveTab(findViewById(R.id.tvFourthTab))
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
        fun onClick(selectedTab: MeasurementType)
    }
}
