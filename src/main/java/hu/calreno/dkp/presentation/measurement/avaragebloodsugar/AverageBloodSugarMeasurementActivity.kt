/*
 * Shows a blood sugar average over a selectable interval of days, with a ring split into low,
 * normal and high shares and a horizontal chart of measurements. Guests get a
 * registration-required view and none of this layout. Otherwise, initContent inflates the layout
 * and wires interval tabs, the footer info dialog and the data-list link. The presenter then
 * pushes data back through showContent, set7DaysTab and showMeasurements. Chart rows are refreshed
 * only after the y-axis reports its measures.
 */
package hu.calreno.dkp.presentation.measurement.avaragebloodsugar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BottomSheetType
import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.model.ChartViewModelWrapper
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.model.MeasurementAvarageModel
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.HtmlCompatTextView
import hu.calreno.dkp.presentation.base.uicomponents.MeasurementFooterView
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.presentation.base.uicomponents.tab.AvarageDaySelectorView
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementActivity
import hu.calreno.dkp.presentation.measurement.base.MeasurementGraphListAdapter
import hu.calreno.dkp.presentation.measurement.list.MeasurementListActivity
import hu.calreno.dkp.util.IDateHelper
import java.util.Date
import kotlinx.android.synthetic.main.activity_avarage_blood_sugar.*
import org.koin.android.ext.android.inject

class AverageBloodSugarMeasurementActivity : BaseMeasurementActivity(), IAverageBloodSugarMeasurementActivity,
    IModelConverter, IDateHelper {
    private val presenter by inject<IAverageBloodSugarMeasurementPresenter>()
    override fun getPresenter(): ICvPresenter = presenter

    /**
     * Built on first use, which happens only in the non-guest branch of initContent.
     */
    private val graphAdapter by lazy {
        MeasurementGraphListAdapter(formatter, false)
    }

    override fun initContent() {
        // The guest branch never inflates activity_avarage_blood_sugar and skips
        // super.initContent, so the synthetic views used elsewhere are not present for guests.
        if (presenter.isGuestMode()) {
            RegistrationRequiredContent(this).apply {
                title = ""
                setContentView(this)
            }

            // The header is looked up in the registration content that was just set as the content
            // view.
            findViewById<HeaderView>(R.id.header)
                .title = getString(R.string.menu_item_measure_graph)
        } else {
            setContentView(R.layout.activity_avarage_blood_sugar)

            // The base setup runs only in this branch, after the layout is set.
            super.initContent()

            // With reverseLayout set to true, item 0 sits at the end edge and the list grows
            // toward the start. The adapter keeps a reference to this same manager.
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true).apply {
                graphAdapter.layoutManager = this

                rvAverageGraphList.configure(graphAdapter, this)
            }

            // Tab choices are only forwarded, so the presenter decides what to reload.
            avarageIntervalSelector.setOnSelectionListener(object : AvarageDaySelectorView.TabTypeClickListener {
                override fun onClick(selectedTab: MeasurementAvarageType) {
                    presenter.tabClicked(selectedTab)
                }
            })

            // The message is HTML text taken from the language strings. Its only button closes the
            // dialog.
            footer.setOnInfoClickListener(object : MeasurementFooterView.InfoClickListener {
                override fun onClick() {
                    (buildDialog(
                        message = HtmlCompatTextView.getHtmlText(getLanguageString(R.string.blood_graph_footer_info))
                    ) as AlertDialog).apply {
                        setButton(AlertDialog.BUTTON_POSITIVE, getLanguageString(R.string.ok)) { _, _ ->
                            dismiss()
                        }
                        show()
                    }
                }
            })

            // Both the label and its arrow open the measurement list.
            compDateView.findViewById<TextView>(R.id.tvDataList).setOnClickListener {
                navigate(MeasurementListActivity::class.java)
            }
            compDateView.findViewById<ImageView>(R.id.ivDataListArrow).setOnClickListener {
                navigate(MeasurementListActivity::class.java)
            }
        }
    }

    /**
     * The day count is always shown. A null measurement count clears the text and sets all three
     * ring segments to zero.
     */
    override fun showContent(model: MeasurementAvarageModel) {
        avarageBloodSugarText.numberOfDays = model.type.toNumber()
        if (model.numberOfMeasurement == null) {
            avarageBloodSugarText.bloodSugar = null
            avarageBloodSugarText.numberOfMeasurements = null

            avarageBloodSugarCircle.constantCirclePercents = Triple(0f, 0f, 0f)
        } else {
            avarageBloodSugarText.bloodSugar = model.measurementAvarage
            avarageBloodSugarText.numberOfMeasurements = model.numberOfMeasurement

            // The shares are fractions scaled to percents, for example 0.25 becomes 25f. All three
            // are taken as non-null whenever the count is non-null.
            avarageBloodSugarCircle.constantCirclePercents =
                Triple(
                    model.lowValuePercent!! * 100,
                    model.normalValuePercent!! * 100,
                    model.highValuePercent!! * 100
                )
            // The ring width is set only when there is data.
            avarageBloodSugarCircle.circleWidthPercent = 0.05f
        }
    }

    override fun set7DaysTab() {
        avarageIntervalSelector.selectTab(MeasurementAvarageType.DAYS_7)
    }

    override fun showMeasurements(chartData: ArrayList<Pair<Date, ArrayList<ChartViewModelWrapper>>>, highestBloodSugarMeasurement: Float) {
        // An empty list hides the chart and shows the no-measurements text instead.
        if (chartData.isEmpty()) {
            rvAverageGraphList.setVisibility(View.GONE)
            tvNoMeasurements.setVisibility(View.VISIBLE)
        } else {
            rvAverageGraphList.setVisibility(View.VISIBLE)
            tvNoMeasurements.setVisibility(View.GONE)

            // The axis scales to the highest value. Its callback returns the chart measures and
            // the label width.
            bloodSugarChartYAxis.configure(
                true,
                highestBloodSugarMeasurement,
                true,
                false
            ) { bloodSugarChartMeasures, textViewWidth ->
                bloodSugarChartYAxis.layoutParams = ConstraintLayout.LayoutParams(
                    (textViewWidth * 1.2f).toInt(), ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    startToEnd = tvBloodSugarWithUnit.id
                }

                // The measures are handed over before refreshList, so the rows are bound with the
                // axis scale. This chart draws no insulin or carbohydrate data.
                graphAdapter.bloodSugarChartMeasures = bloodSugarChartMeasures
                graphAdapter.isAnyInsulinMeasurement = false
                graphAdapter.isAnyCarbohydrateMeasurement = false

                rvAverageGraphList.refreshList(chartData)
            }
        }
    }

    override fun onPause() {
        // The circle's value animation is stopped before the base pause handling (a guest's
        // content has no circle).
        avarageBloodSugarCircle?.stopValueChanging()

        super.onPause()
    }

    /**
     * The analytics screen name comes from the language strings, not from getString.
     */
    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_blood_sugar_graph_view)
    }

    override fun getBottomSheetType() = BottomSheetType.MEASUREMENT_CHOOSER
}
