/*
 * Runs one sync session with a glucose meter over BLE as a chain of GATT callbacks, where each
 * callback starts the next asynchronous operation. After connecting, it discovers services and
 * reads the device information PnP ID to check the product. It then reads the serial number,
 * enables glucose measurement notifications and RACP indications, asks for the record count, and
 * finally requests either all records or only those after the last known sequence number. Progress
 * is held in the two step enums and isInOperation, so one instance serves one session and expects
 * the callbacks in this order.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile

import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.calreno.dkp.enums.CharacteristicsReadType
import hu.calreno.dkp.enums.DescriptorWriteType
import hu.calreno.dkp.enums.EventBleConnection
import hu.calreno.dkp.model.BloodSugarMeasurementModel

import java.util.UUID

import kotlin.reflect.KFunction1

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The constructor functions are how results leave this class: parsed measurements, the stored
 * sequence number lookup keyed by serial number, connection events, and the end of a sync (with
 * the serial number, or null when the meter reported no records).
 */
class GattCallback(
    val measurementCallback: (BloodSugarMeasurementModel) -> Unit,
    val getLastKnownSequenceNumber: KFunction1<String, Int?>,
    val accuChekConnectionEventCallback: (EventBleConnection) -> Unit,
    val operationEndCallback: (accuChekSn: String?) -> Unit
): BluetoothGattCallback(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, which is the first glucose measurement notification.
     */
    private val accuChekMeasurementParser: IAccuChekMeasurementParser by inject()

    companion object{
        const val TAG = "BLE_COMMUNICATION "
        // Standard 16-bit characteristic UUIDs expanded over the Bluetooth base UUID: 0x2A50 PnP
        // ID, 0x2A18 glucose measurement, 0x2A52 record access control point, 0x2A25 serial number
        // string.
        val PNP_ID_UUID               = UUID.fromString("00002A50-0000-1000-8000-00805f9b34fb")
        val GM_CHARACTERISTIC = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb")
        private val RACP_CHARACTERISTIC = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb")
        private val SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb")

        // Compared with the little-endian uint16 read at offset 1 of the PnP ID value; any other
        // value ends the session as INVALID_DEVICE.
        private const val SUPPORTED_PRODUCT_ID = 0x170

        // Record access control point opcodes: this class writes requests 0x01 and 0x04, and
        // accepts only 0x05 and 0x06 back from the meter.
        private const val OP_CODE_REPORT_STORED_RECORDS: Byte = 0x01
        private const val OP_CODE_REPORT_NUMBER_OF_RECORDS: Byte = 0x04
        private const val OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE: Byte = 0x05
        private const val OP_CODE_RESPONSE_CODE: Byte = 0x06

        // Operators sent with requests; an incoming response must carry OPERATOR_NULL or it is
        // reported as a sync error.
        private const val OPERATOR_NULL: Byte = 0x00
        private const val OPERATOR_ALL_RECORDS: Byte = 0x01
        private const val OPERATOR_GREATER_THEN_OR_EQUAL: Byte = 0x03

        // Filter type byte that precedes the sequence number operand in a greater-than-or-equal
        // request.
        private const val SEQUENCE_NUMBER_FILTER: Byte = 0x01

        // Both response values at offset 3 of a 0x06 response count as a finished transfer.
        private const val RACP_RESPONSE_SUCCESS = 0x01
        private const val RACP_ERROR_NO_RECORDS_FOUND = 0x06
    }

    /**
     * Filled from getLastKnownSequenceNumber once the serial number is known; null means every
     * stored record is requested.
     */
    private var lastKnownSequenceNumber: Int? = null
    /**
     * Used with a non-null assertion by the measurement parser call and the success callback, so
     * both rely on the serial number read having succeeded first.
     */
    private var serialNumber: String? = null
    /**
     * True from enabling measurement notifications until completion, so the disconnect and
     * operationEndCallback happen at most once per session.
     */
    private var isInOperation = false

    /**
     * Holds the last count reported by the meter; this class only writes it.
     */
    private var numberOfRecords: Int? = null

    /**
     * Step markers: the write type tells onDescriptorWrite which step follows, and the read type
     * tells onCharacteristicRead how to interpret the value it receives.
     */
    private var characteristicsDescriptorWriteType = DescriptorWriteType.RACP_INDICATION
    private var characteristicsReadType = CharacteristicsReadType.PRODUCT_ID

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        // Only a successful connect starts discovery; a disconnect is ignored, and any other state
        // change is reported as SYNC_ERROR.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            accuChekConnectionEventCallback(EventBleConnection.SUCCESS_CONNECTED)
            gatt!!.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

        } else {
            onOperationError()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        CvLogger.log("${TAG}onServicesDiscovered: status:$status")

        // If the device information service is missing, getDeviceInformationService has already reported
        // FAILED_CONNECTION and no read is started.
        gatt!!.getDeviceInformationService()?.let { deviceInformationService ->
            val pnpCharacteristic = deviceInformationService.characteristics.firstOrNull {
                it.uuid == PNP_ID_UUID
            } ?: run {
                // Without the PnP ID characteristic the product cannot be checked, so the session
                // stops with SYNC_ERROR.
                onOperationError()
                return
            }
            // The result arrives in onCharacteristicRead while characteristicsReadType is still
            // PRODUCT_ID.
            gatt.readCharacteristic(pnpCharacteristic)
        }
    }

    /**
     * Returns the device information service, or reports FAILED_CONNECTION and returns null so
     * callers skip their step.
     */
    private fun BluetoothGatt.getDeviceInformationService(): BluetoothGattService? {
        return this.services.firstOrNull {
            it.uuid == BleCommunicationHelper.DEVICE_INFORMATION_SERVICE_UUID
        } ?: run {
            accuChekConnectionEventCallback(EventBleConnection.FAILED_CONNECTION)

            null
        }
    }

    /**
     * Synchronized so notifications reaching this instance are handled one at a time while they
     * read and advance the shared step state.
     */
    @Synchronized
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        CvLogger.log("${TAG}onCharacteristicChanged characteristicsValue: ${characteristic?.value}")
        super.onCharacteristicChanged(gatt, characteristic)

        // Each glucose measurement is parsed with the stored serial number; a null result is
        // logged and dropped without ending the session.
        if (characteristic!!.uuid == GM_CHARACTERISTIC) {
            val measurement = accuChekMeasurementParser.createDeviceMeasurement(characteristic, serialNumber!!)
            if (measurement == null) {
                onInvalidDataReceived()
                return
            }

            measurementCallback.invoke(measurement)
        }
        // RACP indication layout: byte 0 is the response opcode, byte 1 the operator, and the
        // remaining bytes the operand.
        if (characteristic.uuid == RACP_CHARACTERISTIC) {
            val characteristicValue = characteristic.value
            if (characteristicValue.size < 3) {
                onOperationError()
            }
            // getIntValue returns null when the offset lies past the value, and that case ends
            // here as a sync error.
            val opCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
            if (opCode == null) {
                onOperationError()
                return
            }
            if (opCode != OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE.toInt() && opCode != OP_CODE_RESPONSE_CODE.toInt()) {
                onOperationError()
                return
            }
            val operatorCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)
            if (operatorCode == null || operatorCode != OPERATOR_NULL.toInt()) {
                onOperationError()
                return
            }
            // Operand width is inferred from payload length. Example: [0x05, 0x00, 0x0A, 0x00] has
            // 2 operand bytes, read as a little-endian uint16, giving 10 records.
            if (opCode == OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE.toInt()) {
                val operandCount = characteristicValue.size - 2
                val recordNumber: Int? = when (operandCount) {
                    1 -> characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2)
                    2 -> characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2)
                    4 -> characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 2)
                    else -> {
                        onOperationError()
                        return
                    }
                }
                numberOfRecords = recordNumber

                onNumberOfRecordsReceived(gatt!!, recordNumber)
            } else if (opCode == OP_CODE_RESPONSE_CODE.toInt()) {
                // Response code layout is opcode, operator, request opcode and response value;
                // only the value at offset 3 is inspected. Example: [0x06, 0x00, 0x01, 0x01]
                // completes the session.
                if (characteristicValue.size != 4) {
                    onOperationError()
                    return
                }
                val responseValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3)

                if (responseValue == RACP_RESPONSE_SUCCESS || responseValue == RACP_ERROR_NO_RECORDS_FOUND) {
                    onRecordAccessOperationCompleted(gatt!!)
                } else {
                    // Other response values are only logged; the connection stays open and
                    // operationEndCallback is not invoked.
                    onRecordAccessOperationError()
                }
            }
        }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        CvLogger.log("${TAG}onDescriptorWrite: status:$status descriptorValue: ${descriptor?.value}")
        super.onDescriptorWrite(gatt, descriptor, status)

        // Each descriptor write completion advances one step. After the GM notification descriptor
        // write, it enables RACP indications; after that write, it requests the record count.
        getRacpCharacteristic(gatt!!)?.also { characteristic ->
            if (characteristicsDescriptorWriteType == DescriptorWriteType.RACP_INDICATION) {

                if (!characteristic.descriptors.any()) {
                    onOperationError()
                    return
                }
                characteristic.descriptors[0].value =
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                // Advanced before the write, so this write's completion takes the next branch.
                characteristicsDescriptorWriteType = DescriptorWriteType.NUMBER_OF_STORED_RECORD
                gatt.setCharacteristicNotification(characteristic, true)
                gatt.writeDescriptor(characteristic.descriptors[0])
            } else if (characteristicsDescriptorWriteType == DescriptorWriteType.NUMBER_OF_STORED_RECORD) {
                // Blocks this callback thread for 500 ms before the count request is written.
                Thread.sleep(500)
                characteristic.value =
                    byteArrayOf(OP_CODE_REPORT_NUMBER_OF_RECORDS, OPERATOR_ALL_RECORDS)
                // ELSE makes later descriptor writes do nothing; the count arrives as an RACP
                // indication handled in onCharacteristicChanged.
                characteristicsDescriptorWriteType = DescriptorWriteType.ELSE
                gatt.writeCharacteristic(characteristic)
            }
        }
    }

    /**
     * This and the following overrides up to onCharacteristicWrite only log and delegate to the
     * base class.
     */
    override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        CvLogger.log("${TAG}onPhyUpdate txPhy: $txPhy rxPhy: $rxPhy status: $status")
        super.onPhyUpdate(gatt, txPhy, rxPhy, status)
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
        CvLogger.log("${TAG}onReadRemoteRssi: status${status}rssi: $rssi")
        super.onReadRemoteRssi(gatt, rssi, status)
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
        CvLogger.log("${TAG}reliableWrite  status: $status")
        super.onReliableWriteCompleted(gatt, status)
    }

    override fun onDescriptorRead(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        CvLogger.log("${TAG}onDescriptorRead staus:$status value: ${descriptor?.value}")
        super.onDescriptorRead(gatt, descriptor, status)
    }

    override fun onPhyRead(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        CvLogger.log("${TAG}onPhyRead txPhy: $txPhy rxPhy: $rxPhy status: $status")
        super.onPhyRead(gatt, txPhy, rxPhy, status)
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        CvLogger.log("${TAG}mtuChanged: mtu: $mtu status: $status")
        super.onMtuChanged(gatt, mtu, status)
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        // Write completions are only logged; replies to RACP writes arrive as indications in
        // onCharacteristicChanged.
        CvLogger.log("${TAG}onCharacteristicsWrite status: $status charValue: ${characteristic!!.value}")
        super.onCharacteristicWrite(gatt, characteristic, status)
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        CvLogger.log("${TAG}readCharacteristics status: $status value: ${characteristic!!.value}")
        super.onCharacteristicRead(gatt, characteristic, status)

        if (characteristicsReadType == CharacteristicsReadType.PRODUCT_ID) {
            // A little-endian uint16 from bytes 1 and 2; null if the value is shorter than 3
            // bytes.
            val productId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1)
            if (productId == null || productId != SUPPORTED_PRODUCT_ID) {
                onInvalidDeviceError()
                return
            }
            gatt!!.getDeviceInformationService()?.let { deviceInformationService ->
                (deviceInformationService.characteristics.firstOrNull {
                    it.uuid == SERIAL_NUMBER_CHARACTERISTIC
                } ?: run {
                    // A missing serial number characteristic is only logged, so no event is sent
                    // and no further read starts.
                    onRecordAccessOperationError()
                    return
                }).also {
                    // Set before the read so its result takes the SERIALNUMBER branch.
                    characteristicsReadType = CharacteristicsReadType.SERIALNUMBER
                    gatt.readCharacteristic(it)
                }
            }
        } else if (characteristicsReadType == CharacteristicsReadType.SERIALNUMBER) {
            // Decoded with Kotlin's default UTF-8 charset; a blank result is reported as a sync
            // error.
            serialNumber = String(characteristic.value)
            if (serialNumber.isNullOrBlank()) {
                onOperationError()
                return
            }
            // The lookup is keyed by serial number, so a later sync with the same meter asks only
            // for records after the stored sequence number.
            lastKnownSequenceNumber = getLastKnownSequenceNumber(serialNumber!!)
            gatt!!.getGlService()?.let { glService ->
                (glService.characteristics.firstOrNull {
                    it.uuid == GM_CHARACTERISTIC
                } ?: run {
                    onOperationError()
                    return
                }).also { characteristic ->
                    if (!characteristic.descriptors.any()) {
                        onOperationError()
                        return
                    }
                    // A completion response can end the session only once this point has been
                    // reached.
                    isInOperation = true
                    characteristicsReadType = CharacteristicsReadType.ELSE
                    // The first descriptor of the GM characteristic is written as the notification
                    // switch, and its write completion triggers onDescriptorWrite.
                    characteristic.descriptors[0].value =
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt.setCharacteristicNotification(characteristic, true)
                    gatt.writeDescriptor(characteristic.descriptors[0])
                }
            }
        }
    }

    /**
     * A zero or null count ends the session at once with operationEndCallback(null); otherwise it
     * writes a full or incremental request, depending on whether a sequence number is known.
     */
    private fun onNumberOfRecordsReceived(gatt: BluetoothGatt, numberOfRecord: Int?) {
        CvLogger.log("${TAG}onNumberOfRecordsReceived: $numberOfRecord")
        if (numberOfRecord != null && numberOfRecord > 0) {
            if (lastKnownSequenceNumber == null) {
                getAllStoredRecord(gatt)
            } else {
                getUpdatedRecord(gatt)
            }
        } else {
            onRecordAccessOperationCompletedWithNoRecordsFound(gatt)
        }
    }

    private fun getUpdatedRecord(gatt: BluetoothGatt) {
        getRacpCharacteristic(gatt)?.let { racpCharacteristic ->
            // sequence number operand is a little-endian uint16
            val nextSequenceNumber = lastKnownSequenceNumber!! + 1
            // Example: lastKnownSequenceNumber 299 gives 300 = 0x012C, so the value is [0x01,
            // 0x03, 0x01, 0x2C, 0x01]; only the low 16 bits are sent.
            racpCharacteristic.value = byteArrayOf(
                OP_CODE_REPORT_STORED_RECORDS, OPERATOR_GREATER_THEN_OR_EQUAL, SEQUENCE_NUMBER_FILTER
            ) + nextSequenceNumber.toByte() + (nextSequenceNumber shr 8).toByte()
            gatt.writeCharacteristic(racpCharacteristic)
        }
    }

    /**
     * This request has no operand; the records then come as GM notifications followed by a 0x06
     * response.
     */
    private fun getAllStoredRecord(gatt: BluetoothGatt) {
        getRacpCharacteristic(gatt)?.let { racpCharacteristic ->
            racpCharacteristic.value = byteArrayOf(
                OP_CODE_REPORT_STORED_RECORDS, OPERATOR_ALL_RECORDS
            )
            gatt.writeCharacteristic(racpCharacteristic)
        }
    }

    /**
     * Returns null when either the glucose service or the RACP characteristic is missing; each
     * miss is only logged, so callers skip their write.
     */
    private fun getRacpCharacteristic(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
        gatt.getGlService()?.let { glService ->
            return glService.characteristics.firstOrNull {
                it.uuid == RACP_CHARACTERISTIC
            } ?: run {
                onRecordAccessOperationError()
                return null
            }
        }
        return null
    }

    /**
     * A missing glucose service is only logged, unlike the device information lookup, which also
     * sends FAILED_CONNECTION.
     */
    private fun BluetoothGatt.getGlService(): BluetoothGattService? {
        return this.services.firstOrNull {
            it.uuid == BleCommunicationHelper.GLS_SERVICE_UUID
        } ?: run {
            onRecordAccessOperationError()
            return null
        }
    }

    /**
     * Logs only: it sends no event and leaves the connection open.
     */
    private fun onRecordAccessOperationError() {
        CvLogger.log("${TAG}onRecordAccessOperationError")
    }

    private fun onRecordAccessOperationCompletedWithNoRecordsFound(gatt: BluetoothGatt) {
        CvLogger.log("${TAG}onRecordAccessOperationCompletedWithNoRecordsFound")
        // Runs once per session; unlike the success path, it hands null to operationEndCallback.
        if (isInOperation) {
            isInOperation = false
            gatt.disconnect()
            operationEndCallback.invoke(null)
        }
    }

    private fun onRecordAccessOperationCompleted(gatt: BluetoothGatt) {
        CvLogger.log("${TAG}onRecordAccessOperationCompleted")
        if(isInOperation) {
            isInOperation = false
            gatt.disconnect()
            operationEndCallback.invoke(serialNumber!!)
        }
    }

    /**
     * Sends SYNC_ERROR without disconnecting or clearing isInOperation.
     */
    private fun onOperationError() {
        accuChekConnectionEventCallback(EventBleConnection.SYNC_ERROR)
    }

    private fun onInvalidDeviceError() {
        accuChekConnectionEventCallback(EventBleConnection.INVALID_DEVICE)
    }

    /**
     * Invalid measurements are logged and otherwise ignored.
     */
    private fun onInvalidDataReceived() {
        CvLogger.log("${TAG}invalidDataReceived")

    }
}
