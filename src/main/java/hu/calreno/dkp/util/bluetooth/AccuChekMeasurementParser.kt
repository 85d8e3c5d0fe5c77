/*
 * Turns a glucose measurement characteristic value into a BloodSugarMeasurementModel. It reads a
 * flags byte, a sequence number and a base date-time through IByteArrayConverter. It then reads
 * optional fields in a fixed order, and each field advances an offset only when its flag is set.
 * Null is returned when the payload is shorter than the flags require, when the date cannot be
 * read, or when any optional field fails to read. The model gets a fresh UUID and the user from
 * ClientSession.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.calreno.dkp.enums.GlucoseStatus
import hu.calreno.dkp.enums.MeasurementUnit
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.AccuChekDeviceModel
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

class AccuChekMeasurementParser : IAccuChekMeasurementParser, KoinComponent {

    private val byteArrayConverter: IByteArrayConverter by inject()

    override fun createDeviceMeasurement(characteristic: BluetoothGattCharacteristic, deviceSerialNumber: String): BloodSugarMeasurementModel? {
        val byteArray = characteristic.value

        // Ten bytes is the fixed part: flags at 0, sequence number at 1–2, and the base time at
        // 3–9.
        if (byteArray.size < 10)
            return null

        // Flags byte telling which optional fields follow
        val flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)!!

        val timeOffsetPresent = flags and 0x01 != 0
        val typeAndLocationPresent = flags and 0x02 != 0
        val measurementUnit = if (flags and 0x04 != 0) MeasurementUnit.UNIT_mol_L else MeasurementUnit.UNIT_kg_L
        val sensorStatusAnnunciationPresent = flags and 0x08 != 0
        val contextInformationFollowed = flags and 0x10 != 0

        // For example, flags 0x03 give 10 + 2 + 3 = 15 bytes. The context-information bit adds
        // nothing to this length.
        val expectedLength = 10 + (if (timeOffsetPresent) 2 else 0) + (if (typeAndLocationPresent) 3 else 0) + (if (sensorStatusAnnunciationPresent) 2 else 0)
        if (byteArray.size < expectedLength)
            return null

        val sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1)

        val calendar = byteArrayConverter.readDateTime(byteArray, 3, characteristic)

        if (calendar != null) {

            // Optional fields start right after the base time.
            var offset = 10

            var timeOffset = 0
            if (timeOffsetPresent) {
                timeOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset) ?: return null
                // The signed offset is in minutes and shifts the base time in place, so both dates
                // below include it.
                calendar.add(Calendar.MINUTE, timeOffset)
                offset += 2
            }

            var glucoseConcentration: Float? = null
            var unit: MeasurementUnit? = null
            var type: Int? = null
            var sampleLocation: Int? = null
            if (typeAndLocationPresent) {
                // An SFLOAT takes two bytes.
                val concentration = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset) ?: return null
                offset +=2

                val typeAndLocation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset) ?: return null
                offset += 1
                // The low nibble is the type and the high nibble is the location, so 0x12 gives
                // type 2 and location 1.
                type = typeAndLocation and 0x0F
                sampleLocation = typeAndLocation shr 4

                unit = measurementUnit
                glucoseConcentration = getGlucoseConcentrationFromRaw(concentration, measurementUnit)
            }

            var status: ArrayList<GlucoseStatus>? = null
            if (sensorStatusAnnunciationPresent) {
                // The offset is not advanced after this, because it is the last field read.
                val sensorStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset) ?: return null
                status = byteArrayConverter.getGlucoseStatus(sensorStatus)
            }

            // contextInformationFollowed is only logged and not stored in the model.
            CvLogger.log("MEASUREMENT PARSED sn:$sequenceNumber baseTime:$calendar glucoseConcentration:$glucoseConcentration unit:$unit type:$type sampleLocation:$sampleLocation status:$status contextInformationFollowed:$contextInformationFollowed")

            val model = BloodSugarMeasurementModel()
            model.modifyDate = calendar.time
            // This stays null unless the type-and-location flag was set.
            model.bloodSugar = glucoseConcentration
            val accuChekDeviceModel = AccuChekDeviceModel()
            accuChekDeviceModel.deviceSerialNumber = deviceSerialNumber
            accuChekDeviceModel.sequenceNumber = sequenceNumber
            model.accuChekDeviceModel = accuChekDeviceModel
            model.measurementDate = calendar.time
            model.userId = ClientSession.checkNonNull { it.user!!.userid }
            model.userName = ClientSession.checkNonNull { it.userName }
            model.id = UUID.randomUUID().toString()
            return model
        }

        return null
    }

    /**
     * The kg/L branch scales by 100000 / 18.018019 ≈ 5550, so a raw 0.001 becomes about 5.55. The
     * mol/L branch scales by 1000, so a raw 0.0055 becomes 5.5.
     */
    private fun getGlucoseConcentrationFromRaw(rawValue: Float, measurementUnit: MeasurementUnit): Float = rawValue * (if (measurementUnit == MeasurementUnit.UNIT_kg_L) 100000f / 18.018019f else 1000f)

}
