/*
 * Shows the user's measurements as a tabbed list, or a registration prompt in guest mode. Outside
 * guest mode, initContent sets the layout, binds the adapter and wires the tab selector and
 * footer. A tab click updates the footer before forwarding the tab to the presenter. The presenter
 * answers through showMeasurementList and showDeleteConfirmDialog, and a confirmed deletion goes
 * back to presenter.deleteMeasurementConfirmed.
 */
package hu.calreno.dkp.presentation.measurement.list

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvRecyclerView
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BottomSheetType
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.MeasurementListViewModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.MeasurementFooterView
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.presentation.base.uicomponents.tab.MeasurementTypeSelectorView
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementActivity
import kotlinx.android.synthetic.main.activity_measurement_list_activity.*
import org.koin.android.ext.android.inject

class MeasurementListActivity : BaseMeasurementActivity(), IMeasurementListActivity {
    /**
     * Injected through Koin; the same instance feeds the adapter and is returned by getPresenter.
     */
    private val presenter: IMeasurementListPresenter by inject()

    /**
     * Lazy, so the adapter is only built when the non-guest branch configures rvContent.
     */
    private val measurementListAdapter: MeasurementListAdapter by lazy {
        MeasurementListAdapter(presenter, formatter, this)
    }

    override fun initContent() {
        // In guest mode no list, selector or footer listeners are set up, so none of those views
        // are touched.
        if (presenter.isGuestMode()) {
            val infoView = RegistrationRequiredContent(this)
            // The content's own title is blanked and the header's title is set instead; the header
            // is looked up after setContentView so that it is in the hierarchy.
            infoView.title = ""
            setContentView(infoView)
            findViewById<HeaderView>(R.id.header).title = getString(R.string.menu_item_measure_list)
        } else {
            setContentView(R.layout.activity_measurement_list_activity)
            // super.initContent() runs only in this branch, after the layout has been set.
            super.initContent()
            rvContent.configure(measurementListAdapter)
            measurementTypeSelector.setOnSelectionListener(object :
                MeasurementTypeSelectorView.TabTypeClickListener {
                override fun onClick(selectedTab: MeasurementType) {
                    // Maps the tab to a label for the footer; any other type yields null.
                    val headerText = when (selectedTab) {
                        MeasurementType.BLOOD_SUGAR -> getLanguageString(R.string.blood_sugar)
                        MeasurementType.INSULIN -> getLanguageString(R.string.insulin)
                        MeasurementType.CARBOHYDRATE -> getLanguageString(R.string.carbohydrate)
                        else -> null
                    }
                    // Footer info shows only for blood sugar. For example, INSULIN passes false
                    // with the insulin label.
                    footer.configureFooterInfoVisibility(
                        selectedTab == MeasurementType.BLOOD_SUGAR,
                        headerText
                    )
                    // The presenter is notified after the footer has been updated.
                    presenter.measurementTabClicked(selectedTab)
                }
            })
            footer.setOnHideListener(object : MeasurementFooterView.OnHideListener {
                override fun onHide() {
                    // After the footer hides, it is rebuilt from the selector's last tab using the
                    // same mapping as a click.
                    val headerText = when ((measurementTypeSelector.lastSelectedTab)) {
                        MeasurementType.BLOOD_SUGAR -> getLanguageString(R.string.blood_sugar)
                        MeasurementType.INSULIN -> getLanguageString(R.string.insulin)
                        MeasurementType.CARBOHYDRATE -> getLanguageString(R.string.carbohydrate)
                        else -> null
                    }
                    footer.configureFooterInfoVisibility(
                        measurementTypeSelector.lastSelectedTab == MeasurementType.BLOOD_SUGAR,
                        headerText
                    )
                }
            })
            footer.setOnInfoClickListener(object : MeasurementFooterView.InfoClickListener {
                override fun onClick() {
                    // The result is cast to AlertDialog so that a button can be attached before
                    // showing it.
                    val dialog = buildDialog(
                        message = getLanguageString(R.string.blood_list_footer_info)
                    ) as AlertDialog
                    dialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        getLanguageString(R.string.ok)
                    ) { _dialog, which -> dialog.dismiss() }
                    dialog.show()
                }

            })
        }
    }

    /**
     * Screen name for analytics, read from a language string.
     */
    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_blood_sugar_list_view)
    }

    override fun getBottomSheetType(): BottomSheetType {
        return BottomSheetType.MEASUREMENT_CHOOSER
    }

    /**
     * Exposes the injected presenter to the base activity.
     */
    override fun getPresenter(): ICvPresenter {
        return presenter
    }

    /**
     * Delegates straight to the selector; the presenter decides which tabs exist.
     */
    override fun configureAvailableMeasurementTypes(availableMeasurementType: ArrayList<MeasurementType>) {
        measurementTypeSelector.configureAvailableTabs(availableMeasurementType)
    }

    override fun setSelectedTab(tab: MeasurementType) {
        measurementTypeSelector.selectTab(tab)
    }

    override fun showMeasurementList(
        measurementList: ArrayList<MeasurementListViewModel>,
        emptyText: String
    ) {
        // White behind a filled list, blue1 when empty. For example, an empty list shows emptyText
        // on blue1.
        rvContent.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (measurementList.isNotEmpty()) R.color.white else R.color.blue1
            )
        )
        rvContent.refreshList(measurementList, emptyText)
    }

    override fun showDeleteConfirmDialog(measurement: MeasurementModel) {
        // Vibrates before asking for confirmation.
        vibrate(100)
        val dialog = buildDialog(message = getString(R.string.sure_delete)) as AlertDialog
        // Cancel only dismisses the dialog, so the measurement is left unchanged.
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.cancel)
        ) { _dialog, which -> dialog.dismiss() }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.capital_yes)) { _dialog,
                                                                            which ->
            presenter.deleteMeasurementConfirmed(measurement)
            dialog.dismiss()
        }
        dialog.show()
    }
}
