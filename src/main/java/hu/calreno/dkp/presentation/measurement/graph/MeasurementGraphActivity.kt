/*
 * Shows a user's blood sugar, insulin and carbohydrate history as a horizontally scrolling chart,
 * with 7, 14, 30 and 90 day averages, or a registration prompt for guests. The injected presenter
 * pushes results in through showAvarage and showData. showData sets up up to three shared y axes;
 * the blood sugar axis's draw callback then hands the axis measures and data flags to the list
 * adapter and refreshes the list with the per-day chart data. The adapter reads whatever measures
 * and flags it was last given.
 */
package hu.calreno.dkp.presentation.measurement.graph

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvRecyclerView
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BottomSheetType
import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.enums.TutorialType
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.model.MeasurementAvarageModel
import hu.calreno.dkp.presentation.base.uicomponents.AverageBloodSugarView
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.MeasurementFooterView
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.presentation.base.uicomponents.VerticalTextView
import hu.calreno.dkp.presentation.base.uicomponents.charts.ChartYAxisView
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementActivity
import hu.calreno.dkp.presentation.measurement.base.MeasurementGraphListAdapter
import hu.calreno.dkp.presentation.measurement.list.MeasurementListActivity
import hu.calreno.dkp.presentation.tutorial.TutorialActivity
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.MeasurementHelper
import org.koin.android.ext.android.inject
import java.util.Date

/**
 * The screen's content is chosen in initContent by guest mode, so the chart views exist only for
 * registered users.
 */
class MeasurementGraphActivity : BaseMeasurementActivity(), IMeasurementGraphActivity, IDateHelper,
    IModelConverter {

    /**
     * Koin resolves the presenter on first access; initContent reads it before any view is built.
     */
    private val presenter: IMeasurementGraphPresenter by inject()
    /**
     * Built on first use, so the formatter it takes is read only then; the same adapter keeps the
     * axis data across every showData call.
     */
    private val graphAdapter by lazy { MeasurementGraphListAdapter(formatter, true) }
    override fun getPresenter(): ICvPresenter = presenter
    override fun getScreenName() = getLanguageString(R.string.analytics_screen_blood_sugar_measure)
    override fun getBottomSheetType() = BottomSheetType.MEASUREMENT_CHOOSER

    /**
     * Guests get a registration prompt instead of the measurement layout, so none of the chart,
     * list or average views exist for them.
     */
    override fun initContent() {
        if (presenter.isGuestMode()) {
            RegistrationRequiredContent(this).apply {
                title = ""
                setContentView(this)
            }
            // This header belongs to the registration content set just above, not to the
            // measurement layout.
            findViewById<HeaderView>(R.id.header).title = getLanguageString(R.string.menu_item_measure)
        } else {

            setContentView(R.layout.activity_measurement_graph)
            // Runs only after the measurement layout is set, so the base setup works on the
            // inflated views.
            super.initContent()
            findViewById<HeaderView>(R.id.headerView).userName = presenter.userName
            findViewById<MeasurementFooterView>(R.id.footer)
                .setOnInfoClickListener(object : MeasurementFooterView.InfoClickListener {
                    override fun onClick() {
                        navigate(
                            TutorialActivity::class.java,
                            Pair("tutorialType", TutorialType.ACCU_CHEK_SYNC.name)
                        )
                    }
                })
            // Horizontal with reverseLayout set, so the first item sits at the right edge and the
            // list grows to the left. The adapter gets the same layout manager instance as the
            // RecyclerView.
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true).apply {
                graphAdapter.layoutManager = this
                findViewById<CvRecyclerView>(R.id.rvGraphList).configure(graphAdapter, this)
            }
            // The text and the arrow open the same list screen, so the whole row acts as one link.
            findViewById<View>(R.id.clDataListView).findViewById<TextView>(R.id.tvDataList)
                .setOnClickListener { navigate(MeasurementListActivity::class.java) }
            findViewById<View>(R.id.clDataListView).findViewById<ImageView>(R.id.ivDataListArrow)
                .setOnClickListener { navigate(MeasurementListActivity::class.java) }
        }
    }

    /**
     * Each model is routed by its type to one of four average views. The view is looked up again
     * for every item. If two models share a type, the later one wins. An empty list leaves every
     * view as it was.
     */
    override fun showAvarage(list: ArrayList<MeasurementAvarageModel>) {
        list.forEach {
            when (it.type) {
                MeasurementAvarageType.DAYS_7 -> {
                    (findViewById(R.id.absvWeek) as AverageBloodSugarView).apply {
                        configureAverage(this, it)
                    }
                }
                MeasurementAvarageType.DAYS_14 -> {
                    (findViewById(R.id.absvTwoWeek) as AverageBloodSugarView).apply {
                        configureAverage(this, it)
                    }
                }
                MeasurementAvarageType.DAYS_30 -> {
                    (findViewById(R.id.absvMonth) as AverageBloodSugarView).apply {
                        configureAverage(this, it)
                    }
                }
                MeasurementAvarageType.DAYS_90 -> {
                    (findViewById(R.id.absvThreeMonth) as AverageBloodSugarView).apply {
                        configureAverage(this, it)
                    }
                }
            }
        }
    }

    /**
     * Each chartData entry is one day. For the checks below, the Triple's first list holds insulin
     * values and its third holds carbohydrate values.
     */
    override fun showData(
        chartData: ArrayList<Pair<Date, Triple<ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>, ArrayList<ChartViewModelWrapper>>>>,
        allBloodSugarMeasurement: ArrayList<BloodSugarMeasurementModel>,
        highestBloodSugarMeasurement: Float,
        highestInsulinMeasurement: Float,
        highestCarbohydrateMeasurement: Float
    ) {
        // With no days, only visibility changes. The axes and adapter keep what they were last
        // given.
        if (chartData.isEmpty()) {
            findViewById<CvRecyclerView>(R.id.rvGraphList).visibility = View.GONE
            findViewById<TextView>(R.id.tvNoMeasurements).visibility = View.VISIBLE
        } else {
            findViewById<CvRecyclerView>(R.id.rvGraphList).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoMeasurements).visibility = View.GONE
            // Insulin counts as present only if some wrapper on some day has a non-null value. For
            // example, two days whose insulin lists contain only null values give false, so the
            // insulin axis is never configured.
            val isAnyInsulinMeasurement = chartData.any { day -> day.second.first.any { it.value != null } }
            val isAnyCarbonHydrateMeasurement = chartData.any { day -> day.second.third.any { it.value != null } }
            // Both flags go in, so the heights of the three axis containers follow which optional
            // charts have data.
            MeasurementHelper.setGraphHeights(
                isAnyInsulinMeasurement,
                isAnyCarbonHydrateMeasurement,
                findViewById(R.id.clInsulinYAxis),
                findViewById(R.id.clBloodSugarYAxis),
                findViewById(R.id.clCarbohydrateYAxis)
            )
            if (isAnyInsulinMeasurement) {
                // Inverted, unlike the blood sugar axis. Its callback only stores label positions;
                // the adapter picks them up on the list refresh started by the blood sugar
                // callback.
                findViewById<ChartYAxisView>(R.id.insulinChartYAxis).configure(
                    isLineChartAxis = false,
                    highestMeasurement = highestInsulinMeasurement,
                    isNeedToCalculateXAxisHeight = true,
                    isInverted = true,
                    drawFinished = { chartMeasures, _ ->
                        graphAdapter.insulinChartLabelPositions = chartMeasures.yAxisLabelPositions
                    }
                )
            }
            if (isAnyCarbonHydrateMeasurement) {
                // isInverted is not passed here, so the axis's default applies.
                findViewById<ChartYAxisView>(R.id.carbohydrateChartYAxis).configure(
                    isLineChartAxis = false,
                    highestMeasurement = highestCarbohydrateMeasurement,
                    isNeedToCalculateXAxisHeight = true,
                    drawFinished = { chartMeasures, _ ->
                        graphAdapter.carbohydrateChartLabelPositions = chartMeasures.yAxisLabelPositions
                    }
                )
            }
            // The blood sugar axis is configured last because its callback does the final work: it
            // sizes all three axes, passes the measures and flags to the adapter, and only then
            // refreshes the list. Its isNeedToCalculateXAxisHeight is true only when there is neither insulin
            // nor carbohydrate data.
            findViewById<ChartYAxisView>(R.id.bloodSugarChartYAxis).configure(
                isLineChartAxis = true,
                highestMeasurement = highestBloodSugarMeasurement,
                isNeedToCalculateXAxisHeight = !isAnyCarbonHydrateMeasurement && !isAnyInsulinMeasurement,
                isInverted = false
            ) { chartMeasures, axisWidth ->
                // All three y axes get the same width, a bit wider than the measured blood sugar axis
                findViewById<ChartYAxisView>(R.id.insulinChartYAxis).layoutParams =
                    ConstraintLayout.LayoutParams(
                        (axisWidth * 1.2f).toInt(),
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        // Anchors each axis to the right of its vertical unit label. The new
                        // params replace any constraints the axis had from the layout.
                        startToEnd = findViewById<VerticalTextView>(R.id.tvInsulinWithUnit).id
                    }
                // The width is truncated by toInt: an axisWidth of 47 gives 56.4, so 56 pixels; 50
                // gives exactly 60.
                findViewById<ChartYAxisView>(R.id.bloodSugarChartYAxis).layoutParams =
                    ConstraintLayout.LayoutParams(
                        (axisWidth * 1.2f).toInt(),
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        startToEnd = findViewById<VerticalTextView>(R.id.tvBloodSugarWithUnit).id
                    }
                findViewById<ChartYAxisView>(R.id.carbohydrateChartYAxis).layoutParams =
                    ConstraintLayout.LayoutParams(
                        (axisWidth * 1.2f).toInt(),
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        startToEnd = findViewById<VerticalTextView>(R.id.tvCarbohydrateWithUnit).id
                    }
                // The measures and both flags are set before refreshList, so items bound during
                // the refresh see this call's values, not stale ones.
                graphAdapter.bloodSugarChartMeasures = chartMeasures
                graphAdapter.isAnyInsulinMeasurement = isAnyInsulinMeasurement
                graphAdapter.isAnyCarbohydrateMeasurement = isAnyCarbonHydrateMeasurement
                // The whole per-day list is handed over, including days without insulin or
                // carbohydrate values.
                findViewById<CvRecyclerView>(R.id.rvGraphList).refreshList(chartData)
            }
        }
    }

    /**
     * Copies one average into its view: the measurement count, the average value, and the day span
     * from the type's toNumber.
     */
    private fun configureAverage(
        averageView: AverageBloodSugarView,
        model: MeasurementAvarageModel
    ) {
        averageView.apply {
            numberOfMeasurements = model.numberOfMeasurement
            bloodSugar = model.measurementAvarage
            numberOfDays = model.type.toNumber()
        }
    }
}
