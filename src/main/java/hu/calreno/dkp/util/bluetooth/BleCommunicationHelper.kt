/*
 * Finds and connects to Bluetooth LE devices. startScan runs a low-latency scan limited by three
 * service-UUID filters and passes each reported device to the caller's listener through
 * ScanCallback. stopScan ends the scan that the stored callback started. connect opens a GATT
 * connection and passes the caller's callbacks on to GattCallback. The adapter is read once, at
 * construction, from the Context that Koin supplies.
 */
package hu.calreno.dkp.util.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import hu.calreno.dkp.enums.EventBleConnection
import hu.calreno.dkp.model.BloodSugarMeasurementModel

import java.util.UUID

import kotlin.reflect.KFunction1

import org.koin.core.KoinComponent
import org.koin.core.get

class BleCommunicationHelper : IBleCommunicationHelper, KoinComponent {
    /**
     * This is first read in the init block, so Koin must have a Context registered before this
     * class is built.
     */
    private val context: Context by lazy { get<Context>() }
    private val bluetoothAdapter: BluetoothAdapter?
    private var scanCallback: ScanCallback? = null
    /**
     * Android reports a result if it matches any one of these filters, so a device advertising any
     * of the three services is found.
     */
    private val filter: List<ScanFilter> = listOf(
        ScanFilter.Builder().setServiceUuid(
            ParcelUuid(
                GLS_SERVICE_UUID
            )
        ).build(),
        ScanFilter.Builder().setServiceUuid(ParcelUuid(DEVICE_INFORMATION_SERVICE_UUID)).build(),
        ScanFilter.Builder().setServiceUuid(ParcelUuid(GENERIC_SERVICE_UUID)).build()
    )

    init {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    override fun startScan(deviceListener: (BluetoothDevice) -> Unit) {
        scanCallback = ScanCallback(deviceListener)
        val builder = ScanSettings.Builder()
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        // This needs a non-null adapter, and on a device without one the !! throws. Only the
        // latest callback is kept, so a second call replaces the one that stopScan uses.
        bluetoothAdapter!!.bluetoothLeScanner.startScan(filter, builder.build(), scanCallback)
    }

    override fun stopScan() {
        if (scanCallback != null) {
            // Android picks the scan to stop by its callback instance, so this must be the same
            // object that was passed to startScan.
            bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback);
        }
    }

    override fun connect(
        device: BluetoothDevice,
        measurementCallback: (BloodSugarMeasurementModel) -> Unit,
        getLastKnownSequenceNumber: KFunction1<String, Int?>,
        accuChekConnectionEventCallback: (EventBleConnection) -> Unit,
        operationEndedCallback: (String?) -> Unit
    ) {
        device.connectGatt(
            context,
            false,
            GattCallback(
                measurementCallback,
                getLastKnownSequenceNumber,
                accuChekConnectionEventCallback,
            ) { serialNumber ->
                operationEndedCallback(serialNumber)
            }
        )
    }

    companion object {
        const val TAG = "CV_ACCU_CHEK_BLE_COMMUNICATION"
        val GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb")
        val DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb")
        val GENERIC_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")
    }
}
