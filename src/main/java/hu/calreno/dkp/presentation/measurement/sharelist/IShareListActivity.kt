/*
 * Screen contract for the shared-measurements list: it shows imported users' names and asks to
 * confirm removing one.
 */
package hu.calreno.dkp.presentation.measurement.sharelist

import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.presentation.measurement.base.IBaseMeasurementActivity

import java.util.ArrayList

interface IShareListActivity : IBaseMeasurementActivity {
    fun showSharedMeasurements(sharedMeasurementUserNames: ArrayList<UserIdNameModel>)
    fun showDeleteConfirmDialog(userIdNameModel: UserIdNameModel)
}
