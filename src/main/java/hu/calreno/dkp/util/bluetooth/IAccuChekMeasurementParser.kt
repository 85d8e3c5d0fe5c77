/*
 * Contract for turning a received GATT characteristic and the meter's serial number into a
 * measurement, or into null.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

import hu.calreno.dkp.model.BloodSugarMeasurementModel

interface IAccuChekMeasurementParser {
    fun createDeviceMeasurement(
        characteristic: BluetoothGattCharacteristic,
        deviceSerialNumber: String
    ): BloodSugarMeasurementModel?
}
