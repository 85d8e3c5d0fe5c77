/*
 * Simulates a glucose meter on Robolectric's Bluetooth shadows and uses it to drive the app's
 * meter-sync setting, measurement screen and tutorials. Meter stores readings first. advertise()
 * then hands a matching scan result to the app's newest scan, and when the app connects, the
 * interceptor installs the meter's services and a forwarding callback on that GATT. Each record
 * access request the app writes is answered on the same thread: first indications of the matching
 * records, then a closing response, both passed straight to the app's own callback. Tests grant
 * the scan permissions and enable the adapter before the app scans, and read the sync state from
 * the stored preference.
 */
package hu.calreno.dkp

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.tutorial.TutorialActivity
import java.util.Calendar
import java.util.UUID
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt

/**
 * A glucose meter for the tests: it advertises the glucose service to the app's scan and answers the
 * app's GATT calls through Robolectric's Bluetooth shadows, with its PnP ID, serial number and the
 * records it holds in the glucose-profile format (flags, sequence number, base time, SFLOAT).
 */
class Meter(private val serial: String) {
    /**
     * One stored reading: mantissa and exponent form the SFLOAT value, mantissa × 10^exponent, and
     * molPerL picks the unit flag; seq and year are each written as 16 bits.
     */
    private class Record(val seq: Int, val time: Calendar, val mantissa: Int, val exponent: Int, val molPerL: Boolean)
    private val records = ArrayList<Record>()
    /** The last record access request the app wrote. */
    var lastRequest: ByteArray? = null
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * The meter is always this one remote device with a fixed address, so the interceptor set on
     * it in init catches the app's connection to it.
     */
    private val device = adapter.getRemoteDevice("00:60:19:00:00:01")
    /**
     * Expands a 16-bit id into the Bluetooth base UUID: uuid(0x2A18) gives
     * 00002a18-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(short: Int) = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short))
    /**
     * Every characteristic gets a 0x2902 descriptor, so the app's descriptor writes have a target;
     * the value starts empty unless one is given.
     */
    private fun characteristic(id: Int, properties: Int, value: ByteArray = byteArrayOf()) =
        BluetoothGattCharacteristic(uuid(id), properties, BluetoothGattCharacteristic.PERMISSION_READ).apply {
            setValue(value); addDescriptor(BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE))
        }
    /**
     * These two are created once per Meter and added again on each connection, so the indications
     * below go to the same objects the app discovered.
     */
    private val glucoseMeasurement = characteristic(0x2A18, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
    private val racp = characteristic(0x2A52, BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_INDICATE)

    /**
     * Mg/dL is stored with exponent -5, so 126 becomes 126 × 10^-5 kg/L. Tenths of mmol/L are
     * stored with exponent -4, so 54 becomes 54 × 10^-4 mol/L, i.e. 5.4 mmol/L. Records keep
     * insertion order, and nothing rejects a duplicate seq.
     */
    fun recordMgPerDl(seq: Int, time: Calendar, mgPerDl: Int) = records.add(Record(seq, time, mgPerDl, -5, false))
    fun recordMmolPerL(seq: Int, time: Calendar, tenthMmol: Int) = records.add(Record(seq, time, tenthMmol, -4, true))

    /**
     * Builds the measurement bytes little-endian: flags (0x06 for mol/L, 0x02 otherwise),
     * sequence, year, month plus one because Calendar months start at zero, day, hour, minute,
     * second, then the SFLOAT and a final 0x11. For 126 mg/dL the SFLOAT bytes are 0x7E and 0xB0.
     * The high nibble is -5 and 0xF = 0xB, and the low nibble is the mantissa's bits 8 to 11, here
     * 0. Mantissas above 4095 lose their upper bits.
     */
    private fun Record.bytes() = byteArrayOf(if (molPerL) 0x06 else 0x02, seq.toByte(), (seq shr 8).toByte(),
        time[Calendar.YEAR].toByte(), (time[Calendar.YEAR] shr 8).toByte(), (time[Calendar.MONTH] + 1).toByte(), time[Calendar.DAY_OF_MONTH].toByte(),
        time[Calendar.HOUR_OF_DAY].toByte(), time[Calendar.MINUTE].toByte(), time[Calendar.SECOND].toByte(),
        mantissa.toByte(), ((exponent and 0xF) shl 4 or (mantissa shr 8 and 0xF)).toByte(), 0x11)

    init {
        // Runs when the app connects to this device; it reads the callback the app passed in
        // before replacing it, so the wrapper below can forward to it.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
            val appCallback = shadow.gattCallback
            // The device information service offers the PnP ID bytes and the serial number for
            // reading.
            shadow.addDiscoverableService(BluetoothGattService(uuid(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(characteristic(0x2A50, BluetoothGattCharacteristic.PROPERTY_READ, byteArrayOf(1, 0x70, 0x01, 0x01, 0x10, 0, 1)))
                addCharacteristic(characteristic(0x2A25, BluetoothGattCharacteristic.PROPERTY_READ, serial.toByteArray()))
            })
            shadow.addDiscoverableService(BluetoothGattService(uuid(0x1808), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(glucoseMeasurement); addCharacteristic(racp)
            })
            // Sets the value and calls the app's callback directly, so all indications arrive
            // before the wrapper's onCharacteristicWrite returns.
            fun indicate(c: BluetoothGattCharacteristic, bytes: ByteArray) { c.value = bytes; appCallback.onCharacteristicChanged(gatt, c) }
            // Only the callbacks overridden here reach the app; any other event stays with the
            // base class's empty methods.
            shadow.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = appCallback.onConnectionStateChange(g, status, state)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = appCallback.onServicesDiscovered(g, status)
                override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = appCallback.onCharacteristicRead(g, c, status)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = appCallback.onDescriptorWrite(g, d, status)
                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    // The app hears of the write first and only then of the indications it
                    // triggered.
                    appCallback.onCharacteristicWrite(g, c, status)
                    val request = c.value.also { lastRequest = it }
                    // A request starting with 0x04 is answered on racp with the record count in
                    // the third byte, cut to one byte, and no records are sent.
                    if (request[0] == 0x04.toByte()) return indicate(racp, byteArrayOf(0x05, 0, records.size.toByte(), 0))
                    // When the second byte is 0x03, the starting sequence is read little-endian
                    // from bytes 3 and 4, so 01 03 01 03 00 gives from = 3. Any other request
                    // starts at 0 and sends every record.
                    val from = if (request[1] == 0x03.toByte()) (request[3].toInt() and 0xFF) or (request[4].toInt() and 0xFF shl 8) else 0
                    val sent = records.filter { it.seq >= from }.onEach { indicate(glucoseMeasurement, it.bytes()) }
                    // The closing response ends with 0x06 when no record matched and 0x01
                    // otherwise.
                    indicate(racp, byteArrayOf(0x06, 0, 0x01, if (sent.isEmpty()) 0x06 else 0x01))
                }
            })
            // The connection is reported only after the services and the wrapper are in place, so
            // the app's connection callback sees a fully set up GATT.
            shadow.notifyConnection(device.address)
        }
    }

    /** Shows up to the app's running scan (on the Bluetooth stack's thread) if one of its filters matches the advertised glucose service. */
    fun advertise() {
        // Takes the newest active scan; last() throws if the app is not scanning.
        val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.last()
        val result = ScanResult(device, ScanRecord.parseFromBytes(byteArrayOf(3, 0x03, 0x08, 0x18)), -50, 0)
        // join keeps the test waiting until the callback returns; with no matching filter nothing
        // is delivered and the call simply returns.
        if (scan.scanFilters().any { it.matches(result) }) thread { scan.scanCallback()!!.onScanResult(1, result) }.join()
    }
}

/** Meter sync over Bluetooth LE, its setting and the tutorials. */
class MeterTest : AppTest() {
    private fun s(id: Int) = app.getString(id)
    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * Reads the stored sync flag; the !! throws if the preferences return null.
     */
    private val syncOn get() = KoinContextHandler.get().get<IPreferences>().getBoolDefaultFalse("accuChekSync")!!
    /**
     * Clicks the setting row's click area, then follows whatever screen or dialog that opens.
     */
    private fun toggleSync() = current.findViewById<View>(R.id.srvAccuChekSync).findViewById<View>(R.id.clickArea).performClick().also { follow() }
    private fun banner() = current.findViewById<TextView>(R.id.tvBleNotificationTitle).text.toString()
    private fun grantScanPermissions() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    /**
     * Seconds are zeroed; milliseconds stay, but a record carries only whole seconds.
     */
    private fun minutesAgo(minutes: Int) = Calendar.getInstance().apply { add(Calendar.MINUTE, -minutes); set(Calendar.SECOND, 0) }

    @Test
    fun syncSettingTurnsOnAndOffWithTheBluetoothAndPermissionPaths() {
        loginAsNewUser()
        click(R.id.ivSettings)
        // With Bluetooth off, the toggle asks to enable it, and cancelling leaves sync off.
        shadowOf(adapter).setEnabled(false)
        toggleSync()
        assertTrue(shownTexts().contains(s(R.string.need_to_enable_bluetooth)))
        choose(s(R.string.cancel))
        assertFalse(syncOn)

        shadowOf(adapter).setEnabled(true)
        toggleSync()
        val asked = shadowOf(current).lastRequestedPermission
        // Answers the app's own permission request with a denial for every permission it asked
        // for; sync must then stay off and no scan may start.
        current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertFalse(syncOn)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())

        // The switch still shows on (Android's permission dialog would pause and refresh the screen): off, then on again.
        grantScanPermissions()
        toggleSync()
        toggleSync()
        assertTrue(syncOn)
        // Exactly one scan runs once sync is on, and turning sync off stops it.
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).activeScans.size)
        assertEquals(s(R.string.notification_bluetooth_scanning_accu_chek_device_searching), banner())
        toggleSync()
        assertFalse(syncOn)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun measurementScreenReadsNewRecordsStoresAndShowsThem() {
        grantScanPermissions()
        shadowOf(adapter).setEnabled(true)
        // The meter is set up before login, so its two readings, 126 mg/dL and 5.4 mmol/L, are
        // waiting at the first sync.
        val meter = Meter("92345678")
        meter.recordMgPerDl(1, minutesAgo(3), 126)
        meter.recordMmolPerL(2, minutesAgo(2), 54)
        loginAsNewUser()
        openFromMenu(s(R.string.menu_item_group_measurements), s(R.string.menu_item_measure))
        choose(s(R.string.cancel))
        choose(s(R.string.capital_yes))
        assertTrue(syncOn)
        // Delivers the advertisement to the scan the measurement screen started; settle lets the
        // connection and the record transfer run to the end.
        meter.advertise()
        settle()
        assertEquals("2 ${s(R.string.notification_bluetooth_data_sync_success)}", banner())
        // The expected 6,2 is the mean of 7,0 (126 mg/dL divided by 18) and 5,4 mmol/l.
        assertTrue(shownTexts().toString(), shownTexts().any { it.contains("6,2") })

        meter.recordMmolPerL(3, minutesAgo(1), 101)
        click(R.id.tvDataList)
        meter.advertise()
        settle()
        // The second sync asks only from sequence 3, the one after the last synced record, so the
        // meter sends record 3 alone and the banner counts 1.
        assertEquals(listOf<Byte>(0x01, 0x03, 0x01, 3, 0), meter.lastRequest!!.toList())
        assertEquals("1 ${s(R.string.notification_bluetooth_data_sync_success)}", banner())
        // 101 tenths give 10,1 mmol/l, and the two earlier readings are still listed.
        assertTrue(shownTexts().toString(), shownTexts().containsAll(listOf("7,0 mmol/l", "5,4 mmol/l", "10,1 mmol/l")))
    }

    @Test
    fun tutorialsStepForwardAndBack() {
        loginAsNewUser()
        choose(s(R.string.not_yet))
        // Declining the first prompt after login opens the tutorial, and back returns to the menu.
        assertEquals(TutorialActivity::class.java, current.javaClass)
        assertTrue(shownTexts().contains(s(R.string.why_good_accu_check_instant)))
        assertEquals(MenuActivity::class.java, pressBack().javaClass)

        openFromMenu(s(R.string.menu_item_group_measurements), s(R.string.menu_item_measure))
        choose(s(R.string.capital_yes))
        assertTrue(shownTexts().contains(s(R.string.accuchek_check_instant_sync)))
        click(R.id.compNextSync)
        assertTrue(shownTexts().contains(s(R.string.accuchek_check_instant_pair_video)))
        click(R.id.compNextVideo)
        assertTrue(shownTexts().contains(s(R.string.required_measure_data)))
        // Two backs step from the data page through the video page to the sync page.
        pressBack()
        pressBack()
        assertTrue(shownTexts().contains(s(R.string.accuchek_check_instant_sync)))
        click(R.id.compNextSync)
        click(R.id.ivVideo)
        // The video opens outside the app as a VIEW intent; returnToApp comes back to the same
        // tutorial.
        assertEquals(Intent.ACTION_VIEW, sentOut.last().action)
        returnToApp()
        click(R.id.compNextVideo)
        // Choosing manual entry ends on the graph screen, which then prompts to turn on sync for
        // the first time.
        assertEquals(MeasurementGraphActivity::class.java, click(R.id.compOkManual).javaClass)
        assertTrue(shownTexts().contains(s(R.string.accuchek_instant_sync_first_time_enable)))
    }
}
