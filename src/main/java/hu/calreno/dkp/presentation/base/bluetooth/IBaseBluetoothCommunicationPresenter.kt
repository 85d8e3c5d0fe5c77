/*
 * Presenter contract for starting a scan and reporting the outcome of the permission check.
 */
package hu.calreno.dkp.presentation.base.bluetooth

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IBaseBluetoothCommunicationPresenter : IBasePresenter {
    fun startAccuChekScan()
    fun startScanGrantedPermission()
    fun accuChekSyncPermissionNotGranted(isNeedToSnackBarMessage: Boolean = true)
}
