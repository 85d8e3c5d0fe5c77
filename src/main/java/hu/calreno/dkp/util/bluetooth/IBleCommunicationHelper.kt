/*
 * Contract for BLE discovery and connection: startScan gives each found device to a listener until
 * stopScan is called, and connect reports measurements, connection events and the end of the
 * operation through callbacks.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothDevice

import hu.calreno.dkp.enums.EventBleConnection
import hu.calreno.dkp.model.BloodSugarMeasurementModel

import kotlin.reflect.KFunction1

interface IBleCommunicationHelper {
    fun startScan(deviceListener: (BluetoothDevice) -> Unit)
    fun stopScan()

    fun connect(
        device: BluetoothDevice,
        measurementCallback: (BloodSugarMeasurementModel) -> Unit,
        getLastKnownSequenceNumber: KFunction1<String, Int?>,
        accuChekConnectionEventCallback: (EventBleConnection) -> Unit,
        operationEndedCallback: (String?) -> Unit
    )
}
