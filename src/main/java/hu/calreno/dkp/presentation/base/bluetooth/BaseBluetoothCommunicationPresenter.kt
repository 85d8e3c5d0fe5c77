/*
 * Shared presenter base for screens that sync with a Bluetooth LE device. A scan request is
 * forwarded to the screen's permission check. The screen then either calls
 * startScanGrantedPermission to start the interactor's scan, or calls
 * accuChekSyncPermissionNotGranted, which switches off the saved sync flag and may queue a
 * permission message for the next configureScreen. Connection events passed to onEventMainThread
 * become localized notifications on the activity.
 */
package hu.calreno.dkp.presentation.base.bluetooth

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.EventBleConnection
import hu.calreno.dkp.events.EventBluetoothCommunication
import hu.calreno.dkp.interactor.IAccuChekInteractor
import hu.calreno.dkp.presentation.base.BasePresenter
import org.koin.core.inject

abstract class BaseBluetoothCommunicationPresenter : BasePresenter(), IBaseBluetoothCommunicationPresenter {

    /**
     * Set when permission is refused and a message is wanted. It is reset right after the message
     * is shown, so the message appears once per refusal.
     */
    private var showPermissionNeededMessage = false
    /**
     * The Koin inject delegate is created at construction, but the interactor is only resolved on
     * the first read of accuChekInteractor.
     */
    private val accuChekInteractorDelegate = inject<IAccuChekInteractor>()

    override fun configureScreen() {
        super.configureScreen()

        if (showPermissionNeededMessage) {
            screen?.showMessage(context.getString(R.string.ble_communication_need_permission))
            showPermissionNeededMessage = false
        }
    }

    /**
     * This only asks the screen to check permissions. If the screen is not an
     * IBaseBluetoothCommunicationActivity, nothing happens and no scan starts.
     */
    override fun startAccuChekScan() {
        (screen as? IBaseBluetoothCommunicationActivity)?.checkPermissions()
    }

    override fun startScanGrantedPermission() {
        accuChekInteractor.startScan()
    }

    override fun accuChekSyncPermissionNotGranted(isNeedToSnackBarMessage: Boolean) {
        // Clears the stored sync setting, so a refusal also disables syncing, not just this one
        // scan.
        preferences.saveBool("accuChekSync", false)
        showPermissionNeededMessage = isNeedToSnackBarMessage
    }

    protected val accuChekInteractor: IAccuChekInteractor by accuChekInteractorDelegate

    /**
     * Events are shown only while the screen is a BaseBluetoothCommunicationActivity; otherwise
     * they are dropped.
     */
    fun onEventMainThread(event: EventBluetoothCommunication) {
        (screen as? BaseBluetoothCommunicationActivity)?.let { activity ->
            val message = when (event.eventBleConnection) {
                EventBleConnection.SCAN_STARTED -> context.getString(R.string.notification_bluetooth_scanning_accu_chek_device_searching)
                EventBleConnection.FAILED_CONNECTION -> context.getString(R.string.notification_bluetooth_scanning_failed)
                EventBleConnection.SYNC_ERROR -> context.getString(R.string.notification_bluetooth_error_sync)
                EventBleConnection.INVALID_DEVICE -> context.getString(R.string.notification_bluetooth_error_not_supported_device)
                EventBleConnection.DEVICE_NO_FOUND -> context.getString(R.string.notification_bluetooth_scanning_device_no_found)
                EventBleConnection.NEW_MEASUREMENT_NOT_FOUND -> context.getString(R.string.notification_bluetooth_scanning_no_new_measurement_found)
                // The saved count comes first; for example, 3 gives "3 " followed by the success
                // text.
                EventBleConnection.MEASUREMENT_SAVED -> "${event.measurementNumber} ${context.getString(R.string.notification_bluetooth_data_sync_success)}"
                EventBleConnection.SUCCESS_CONNECTED -> context.getString(R.string.notification_bluetooth_scanning_success)
            }

            // On tap the notification is hidden, and the screen is looked up again at click time,
            // so a detached screen is skipped.
            activity.showBluetoothNotification(message) {
                (screen as? BaseBluetoothCommunicationActivity)?.hideBlueToothNotification()
            }
        }
    }
}
