/*
 * Adapts Android's scan callback to a plain function by passing the device of each non-null scan
 * result to deviceListener.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult

class ScanCallback(val deviceListener: (BluetoothDevice) -> Unit) : android.bluetooth.le.ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        result?.let {
            deviceListener(it.device)
        }
    }
}
