/*
 * Scans over Bluetooth for a blood sugar meter, connects to the first device found, collects its
 * readings and stores them along with the highest sequence number seen. startScan arms a
 * ten-second timeout and starts the scan on the executor. deviceArrived cancels that timeout,
 * stops scanning and passes four callbacks to the BLE helper: getLastKnownSequenceNumber,
 * accuChekMeasurementArrived, accuCheckConnectionEvent and accuChekMeasurementOperationCompleted.
 * Results go out on the event bus. isInOperation blocks overlapping scans and is cleared on
 * timeout, on stop, on failure events and on completion.
 */
package hu.calreno.dkp.interactor

import android.bluetooth.BluetoothDevice
import android.os.Handler
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.enums.EventBleConnection
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.events.EventBluetoothCommunication
import hu.calreno.dkp.events.EventSaveMeasurementSuccess
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.repository.base.tables.AccuChekDevice
import hu.calreno.dkp.repository.measurement.IMeasurementRepository
import hu.calreno.dkp.repository.sequenceNumber.ISequenceNumberRepository
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.bluetooth.IBleCommunicationHelper
import java.util.concurrent.ExecutorService
import org.koin.core.inject

class AccuChekInteractor : BaseInteractor(), IAccuChekInteractor, IModelConverter {
    private val sequenceNumberRepository by inject<ISequenceNumberRepository>()

    internal val bleCommunication: IBleCommunicationHelper by inject()
    private val measurementRepository by inject<IMeasurementRepository>()
    private val executor: ExecutorService by inject()
    /**
     * Reset to null at each scan start and filled by getLastKnownSequenceNumber; null at
     * completion means a new sequence row is inserted instead of updated.
     */
    internal var lastKnownSequence: AccuChekDevice? = null

    private val deviceMeasurementList by lazy {
        ArrayList<BloodSugarMeasurementModel>()
    }
    /**
     * Guards startScan against a second scan while one is still running.
     */
    private var isInOperation = false
    /**
     * Starts true and is set false only inside the scan job, so arrivals outside a scan are
     * ignored; the first arrival sets it back to true, so later scan results are dropped.
     */
    @JvmField
    internal var hasDeviceArrived = true

    override fun startScan() {
        if (isInOperation)
            return
        isInOperation = true
        // Armed before the executor job runs, so the timeout counts from the call, not from when
        // the scan actually starts.
        startScanTimeoutHandler()
        executor.execute {
            lastKnownSequence = null
            hasDeviceArrived = false
            bleCommunication.startScan { device ->
                deviceArrived(device)
            }
            eventBus.post(EventBluetoothCommunication(EventBleConnection.SCAN_STARTED))
        }

        executor.execute {
            AnalyticsHelper.trackEvent("accu_check_device_pair", AnalyticsEventAction.PAIRING, "")
        }
    }

    /**
     * 10 000 ms.
     */
    private val SCAN_TIME_OUT: Long = 1000 * 10
    private val scanTimeOutHandler by lazy {
        Handler()
    }

    private fun startScanTimeoutHandler() {
        scanTimeOutHandler.postDelayed({
            isInOperation = false
            bleCommunication.stopScan()
            eventBus.post(EventBluetoothCommunication(EventBleConnection.DEVICE_NO_FOUND))
        }, SCAN_TIME_OUT)
    }

    override fun stopScanImmediately() {
        scanTimeOutHandler.removeCallbacksAndMessages(null)
        isInOperation = false
        bleCommunication.stopScan()
    }

    @Synchronized
    @JvmName("deviceArrived")
    internal fun deviceArrived(device: BluetoothDevice) {
        // Cleared even for arrivals that are then ignored; a later stray result cannot leave a
        // pending timeout.
        scanTimeOutHandler.removeCallbacksAndMessages(null)

        CvLogger.log("deviceArrived_uncheck")
        if (hasDeviceArrived)
            return
        hasDeviceArrived = true
        bleCommunication.stopScan()
        CvLogger.log("deviceArrived_check")

        // Drops readings from any earlier session so they are not saved again.
        deviceMeasurementList.clear()
        bleCommunication.connect(
            device,
            ::accuChekMeasurementArrived,
            ::getLastKnownSequenceNumber,
            ::accuCheckConnectionEvent
        ) { accuChekMeasurementOperationCompleted(it) }
    }

    fun getLastKnownSequenceNumber(serialNumber: String): Int? {
        // Caches the stored record so completion can update it; a null result leads to an insert
        // later.
        lastKnownSequence = sequenceNumberRepository.getSequenceNumberBySerialNumber(serialNumber)
        return lastKnownSequence?.sequenceNumber
    }

    private fun accuCheckConnectionEvent(eventBleConnection: EventBleConnection) {
        // Each of these failure states frees the interactor for a new scan and records a failed
        // pairing; every state, failure or not, is still posted below.
        if (eventBleConnection == EventBleConnection.INVALID_DEVICE || eventBleConnection == EventBleConnection.SYNC_ERROR || eventBleConnection == EventBleConnection.FAILED_CONNECTION || eventBleConnection == EventBleConnection.NEW_MEASUREMENT_NOT_FOUND || eventBleConnection == EventBleConnection.DEVICE_NO_FOUND) {
            isInOperation = false
            executor.execute {
                AnalyticsHelper.trackEvent(
                    "accu_check_device_pair",
                    AnalyticsEventAction.PAIRING_FAILED,
                    ""
                )
            }
        }
        if (eventBleConnection == EventBleConnection.SUCCESS_CONNECTED) {
            executor.execute {
                AnalyticsHelper.trackEvent(
                    "accu_check_device_pair",
                    AnalyticsEventAction.PAIRING_SUCCESS,
                    ""
                )
            }
        }
        eventBus.post(EventBluetoothCommunication(eventBleConnection))
    }

    @Synchronized
    fun accuChekMeasurementArrived(item: BloodSugarMeasurementModel) {
        deviceMeasurementList.add(item)
        CvLogger.log("AccuChekInteractor measurementArrived: ${deviceMeasurementList.size}")
    }

    fun accuChekMeasurementOperationCompleted(serialNumber: String?) {
        isInOperation = false
        CvLogger.log("AccuChekInteractor operationCompleted: ${deviceMeasurementList.size}")
        // Keeps only the first reading for each measurementDate, e.g. two readings with the same
        // date become one.
        val measurementArray = deviceMeasurementList.distinctBy {
            it.measurementDate
        }

        if (measurementArray.isNotEmpty()) {
            // The measurement with the highest sequence number becomes the new last known sequence
            var maxValue = measurementArray[0]

            // Linear search for the largest sequence number, e.g. 5, 9, 7 yields 9; every kept
            // reading must carry accuChekDeviceModel and sequenceNumber, or the !! throws.
            if (measurementArray.size > 1) {
                measurementArray.subList(1, measurementArray.size)
                    .forEach {
                        if (maxValue.accuChekDeviceModel!!.sequenceNumber!! < it.accuChekDeviceModel!!.sequenceNumber!!) {
                            maxValue = it
                        }
                    }
            }
            val highestSequence = maxValue.accuChekDeviceModel?.sequenceNumber!!
            // Inserts a new row keyed by serialNumber when none was found, otherwise updates the
            // cached record in place.
            if (lastKnownSequence == null) {
                sequenceNumberRepository.insertSequence(serialNumber, highestSequence)
            } else {
                lastKnownSequence!!.sequenceNumber = highestSequence
                sequenceNumberRepository.updateSequence(lastKnownSequence!!)
            }
            measurementRepository.insertOrUpdateAccuChekMeasurement(
                measurementArray,
                serialNumber
            )
            executor.execute {
                AnalyticsHelper.trackEvent(
                    "blood_sugar",
                    AnalyticsEventAction.SAVE,
                    "accu-chek"
                )
            }
            // Carries the count of deduplicated readings saved.
            eventBus.post(
                EventBluetoothCommunication(
                    EventBleConnection.MEASUREMENT_SAVED,
                    measurementArray.size
                )
            )
        } else {
            // Reached when the device sent nothing, or when it never delivered a reading through
            // accuChekMeasurementArrived.
            eventBus.post(
                EventBluetoothCommunication(
                    EventBleConnection.NEW_MEASUREMENT_NOT_FOUND
                )
            )
        }
        // Posted in both branches, so listeners are told the operation finished even when nothing
        // was saved.
        eventBus.post(
            EventSaveMeasurementSuccess(
                MeasurementType.BLOOD_SUGAR,
                false
            )
        )
    }

}
