/*
 * Actions the share list screen forwards: sharing or selecting own measurements, and opening,
 * deleting or confirming deletion of an imported user's data.
 */
package hu.calreno.dkp.presentation.measurement.sharelist

import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.presentation.measurement.base.IBaseMeasurementPresenter

interface IShareListPresenter : IBaseMeasurementPresenter {
    fun shareMyMeasurements()
    fun selectMyMeasurements()
    fun importedMeasurementSelected(item: UserIdNameModel)
    fun deleteImportedData(item: UserIdNameModel)
    fun deleteImportedConfirmed(userIdNameModel: UserIdNameModel)
}
