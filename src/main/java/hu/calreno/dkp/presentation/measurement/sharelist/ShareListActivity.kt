/*
 * Shows the shared-measurement list and turns taps into presenter calls. The presenter is injected
 * with Koin and the adapter is built lazily from it, so both exist once initContent binds the list
 * and the click listeners. The presenter pushes list contents through showSharedMeasurements and
 * asks for a delete confirmation through showDeleteConfirmDialog. Only the dialog's positive
 * button calls deleteImportedConfirmed.
 */
package hu.calreno.dkp.presentation.measurement.sharelist

import android.content.DialogInterface
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvRecyclerView
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BottomSheetType
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementActivity

import org.koin.android.ext.android.inject

class ShareListActivity : BaseMeasurementActivity(), IShareListActivity {

    private val shareListPresenter: IShareListPresenter by inject()
    private val shareListAdapter by lazy { ShareListAdapter(shareListPresenter) }

    override fun initContent() {
        // The layout must be set before the findViewById calls below, which look up views in it.
        setContentView(R.layout.activity_share_list)
        super.initContent()
        findViewById<CvRecyclerView>(R.id.rvContent).configure(shareListAdapter)
        findViewById<ImageView>(R.id.ivShare).setOnClickListener { shareListPresenter.shareMyMeasurements() }
        findViewById<ConstraintLayout>(R.id.clMyMeasurements).setOnClickListener { shareListPresenter.selectMyMeasurements() }
    }

    override fun getScreenName(): String = getLanguageString(R.string.analytics_screen_shared_measurements)

    override fun getPresenter(): ICvPresenter = shareListPresenter

    override fun getBottomSheetType(): BottomSheetType = BottomSheetType.MEASUREMENT_CHOOSER

    override fun showSharedMeasurements(sharedMeasurementUserNames: ArrayList<UserIdNameModel>) {
        findViewById<CvRecyclerView>(R.id.rvContent).refreshList(sharedMeasurementUserNames)
    }

    override fun showDeleteConfirmDialog(userIdNameModel: UserIdNameModel) {
        // The cast throws ClassCastException unless buildDialog returns an AlertDialog, which
        // setButton and show need.
        val dialog = buildDialog(title = getString(R.string.sure_delete)) as AlertDialog

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
        }
        // Confirming passes the same model back to the presenter, then closes the dialog.
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.capital_yes)
        ) { _, _ ->
            shareListPresenter.deleteImportedConfirmed(userIdNameModel)
            dialog.dismiss()
        }
        dialog.show()
    }
}
