/*
 * Decodes fields of GATT characteristic values into Java types. readDateTime reads a seven-byte
 * date-time block at a given offset into a Calendar. getGlucoseStatus turns a bit mask into a list
 * of status flags. Both return null instead of a partial result when nothing usable is found.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

import hu.calreno.dkp.enums.GlucoseStatus

import java.util.ArrayList
import java.util.Calendar

import org.koin.core.KoinComponent

class ByteArrayConverter : IByteArrayConverter, KoinComponent {

    /**
     * The layout is a uint16 year, then one byte each for month, day, hour, minute and second.
     * Only the length of data is checked, while the values are read from characteristic, so both
     * must hold the same bytes. For example, offset 3 needs at least 10 bytes.
     */
    override fun readDateTime(
        data: ByteArray,
        offset: Int,
        characteristic: BluetoothGattCharacteristic
    ): Calendar? {

        //check if we have enough data for reading
        if (data.size < offset + 7) return null

        //Set the calendar
        val calendar = Calendar.getInstance()

        //read the year, month, day
        val year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)
            ?: return null
        val month =
            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2)
                ?: return null
        val dayOfMonth =
            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3)
                ?: return null

        // A year, month or day of zero leaves that field cleared instead of set.
        if (year > 0) calendar.set(Calendar.YEAR, year) else calendar.clear(Calendar.YEAR)
        // The month on the wire starts at 1, but Calendar's starts at 0, so a 3 becomes
        // Calendar.MONTH 2, which is March.
        if (month > 0) calendar.set(
            Calendar.MONTH,
            month - 1
        ) else calendar.clear(Calendar.MONTH)
        if (dayOfMonth > 0) calendar.set(
            Calendar.DAY_OF_MONTH,
            dayOfMonth
        ) else calendar.clear(Calendar.DAY_OF_MONTH)

        //read the hours, min, sec
        val hoursOfDay = characteristic.getIntValue(
            BluetoothGattCharacteristic.FORMAT_UINT8,
            offset + 4
        ) ?: return null
        calendar.set(Calendar.HOUR_OF_DAY, hoursOfDay)

        val minutes = characteristic.getIntValue(
            BluetoothGattCharacteristic.FORMAT_UINT8,
            offset + 5
        ) ?: return null
        calendar.set(Calendar.MINUTE, minutes)

        val seconds = characteristic.getIntValue(
            BluetoothGattCharacteristic.FORMAT_UINT8,
            offset + 6
        ) ?: return null
        calendar.set(Calendar.SECOND, seconds)


        //Clear milliseconds
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar
    }

    /**
     * Bit n of value maps to the n-th status below, for bits 0 to 11 in order, and higher bits are
     * ignored. For example, 5 sets bits 0 and 2, which gives DEVICEBATTERYLOW and
     * SAMPLESIZEINSUFFICIENT.
     */
    override fun getGlucoseStatus(value: Int): ArrayList<GlucoseStatus>? {
        val list = ArrayList<GlucoseStatus>()

        if ((value and 1) != 0) list.add(GlucoseStatus.DEVICEBATTERYLOW)

        if ((value and 2) != 0) list.add(GlucoseStatus.SENSORMALFUNCTION)

        if ((value and 4) != 0) list.add(GlucoseStatus.SAMPLESIZEINSUFFICIENT)

        if ((value and 8) != 0) list.add(GlucoseStatus.STRIPINSERTIONERROR)

        if ((value and 16) != 0) list.add(GlucoseStatus.STRIPTYPEINCORRECT)

        if ((value and 32) != 0) list.add(GlucoseStatus.SENSORRESULTLOWERTHENDEVICECANPROCESS)

        if ((value and 64) != 0) list.add(GlucoseStatus.SENSORRESULTHIGHERTHENDEVICECANPROCESS)

        if ((value and 128) != 0) list.add(GlucoseStatus.SENSORTEMPERATURETOOHIGH)

        if ((value and 256) != 0) list.add(GlucoseStatus.SENSORTEMPERATURETOOLOW)

        if ((value and 512) != 0) list.add(GlucoseStatus.SENSORREADINTERRUPTED)

        if ((value and 1024) != 0) list.add(GlucoseStatus.GENERALDEVICEFAULT)

        if ((value and 2048) != 0) list.add(GlucoseStatus.TIMEFAULT)

        // This returns null, not an empty list, when no known bit is set, including when value is
        // 0.
        return if (list.isEmpty()) {
            null
        } else {
            list
        }
    }

}
