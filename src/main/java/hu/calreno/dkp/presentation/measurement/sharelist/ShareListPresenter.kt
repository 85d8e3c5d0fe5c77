/*
 * Presents the list of users whose measurements were shared in, letting the user pick one, return
 * to their own data, share their own, or delete an imported set. Loading and deleting run on the
 * executor, and the loaded names come back as an event that is forwarded to the screen.
 */
package hu.calreno.dkp.presentation.measurement.sharelist

import hu.calreno.dkp.events.EventSharedMeasurementUserNames
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.presentation.measurement.base.BaseMeasurementPresenter

class ShareListPresenter : BaseMeasurementPresenter(), IShareListPresenter {

    override fun configureScreen() {
        super.configureScreen()
        // This call returns at once, and the names arrive later through onEventMainThread rather
        // than as a return value.
        executor.execute {
            measurementInteractor.getSharedMeasurementUserNames()
        }
    }

    // region subscriptions

    fun onEventMainThread(event: EventSharedMeasurementUserNames) {
        (screen as? IShareListActivity)?.showSharedMeasurements(event.sharedMeasurementUserNames)
    }

    // endregion

    // region public methods

    override fun importedMeasurementSelected(item: UserIdNameModel) {
        measurementInteractor.selectedUser = item
        screen?.onBackPressed()
    }

    override fun selectMyMeasurements() {
        measurementInteractor.selectedCurrentUser()
        screen?.onBackPressed()
    }

    override fun shareMyMeasurements() {
        // Only the concrete ShareListActivity can host the share dialog, so for any other screen
        // this method does nothing.
        val activity = (screen as? ShareListActivity) ?: return
        measurementFileShareHelper.showMeasurementShareDialog(activity, true)
    }

    override fun deleteImportedData(item: UserIdNameModel) {
        (screen as? IShareListActivity)?.showDeleteConfirmDialog(item)
    }

    override fun deleteImportedConfirmed(userIdNameModel: UserIdNameModel) {
        executor.execute {
            // The userId must be non-null here, because the !! operator throws on a model without
            // one.
            measurementInteractor.deleteSharedMeasurement(userIdNameModel.userId!!)
        }
    }

    // endregion
}
