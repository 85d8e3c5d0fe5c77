package hu.calreno.dkp.model

import android.bluetooth.BluetoothDevice
import java.util.Date

/**
 * Bluetooth eszköz modell.
 *
 */
data class ScannedDevice(val showableName: String,
                         val rssi: Int,
                         val device: BluetoothDevice,
                         val scanTime: Date,
                         val txLevel: Int,
                         var isFavourite: Boolean = false)
