/*
 * Screen-side contract for showing or hiding Bluetooth notifications and starting the permission
 * check.
 */
package hu.calreno.dkp.presentation.base.bluetooth

import hu.calreno.dkp.presentation.base.IBaseScreen

interface IBaseBluetoothCommunicationActivity : IBaseScreen {
    fun showBluetoothNotification(title: String, onClickListener: (() -> Unit)? = null)
    fun hideBlueToothNotification()
    fun checkPermissions()
}
