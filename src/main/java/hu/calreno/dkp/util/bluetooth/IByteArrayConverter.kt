/*
 * Contract for decoding characteristic bytes: a date-time at an offset into a Calendar, and a
 * status bit mask into flags.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

import hu.calreno.dkp.enums.GlucoseStatus

import java.util.ArrayList
import java.util.Calendar

interface IByteArrayConverter {
    fun readDateTime(
        data: ByteArray,
        offset: Int,
        characteristic: BluetoothGattCharacteristic
    ): Calendar?
    fun getGlucoseStatus(value: Int): ArrayList<GlucoseStatus>?

}
