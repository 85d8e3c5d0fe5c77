/*
 * Moves measurement files in and out of the app: file export and sharing, import through the
 * system picker or a file opened with the app, a Dropbox round trip, and reading a legacy SQLite
 * database. Most tests register a backend user, log in and open settings, then drive dialogs by
 * view id. They check sent intents in sentOut and stored rows through the stored and seed helpers
 * defined beside MeasurementTest. The Dropbox test swaps in a local server's requestor and an
 * AuthActivity result, then restores both in finally so later tests get the library defaults.
 */
package hu.calreno.dkp

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.dropbox.core.android.AuthActivity
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.stubs.dropbox.DropboxStubServer
import hu.calreno.dkp.util.IMeasurementFileShareHelper
import hu.calreno.dkp.util.MeasurementDropboxShareHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf

class ImportExportTest : AppTest() {

    private fun str(id: Int) = app.getString(id)
    /** A tap whose result is a short message, read before it times out. */
    private fun tap(id: Int) = current.findViewById<View>(id).performClick()

    /** A measurement file of another person, in the app's own format. */
    private fun annasFile() = File(app.cacheDir, "anna.dkp").apply {
        // The content comes from the app's own JSON converter, taken from Koin, and holds one
        // blood sugar reading of 7.5 for user id anna-1, dated now.
        writeText(KoinContextHandler.get().get<IMeasurementFileShareHelper>().convertMeasurementListToJSON(arrayListOf(bs("anna-1", 7.5f, 0, "Kiss Anna"))))
    }

    private fun confirmName(name: String?) {
        // A null name leaves the field as it is; any other value is typed in before OK is pressed.
        name?.let { dialog()!!.findViewById<EditText>(R.id.etEditedName).setText(it) }
        dialog()!!.findViewById<View>(R.id.tvOk).performClick()
    }

    /**
     * Registers and logs in, dismisses a dialog shown at start if there is one, and opens
     * settings; the returned id is used to seed and read rows.
     */
    private fun settingsOfNewUser(): String {
        val user = registerAtBackend()
        loginAs(user.email)
        dialog()?.dismiss()
        click(R.id.ivSettings)
        return user.userid
    }

    @Test
    fun exportsToFileFromSettingsAndTheShareList() {
        val userId = settingsOfNewUser()
        tap(R.id.trvExportToFile)
        // the user has no names yet: the field is empty, and the dialog asks for one
        assertEquals("", dialog()!!.findViewById<EditText>(R.id.etEditedName).text.toString())
        // Confirming the empty field keeps the dialog open with its error view shown.
        confirmName(null)
        assertEquals(View.VISIBLE, dialog()!!.findViewById<View>(R.id.tvError).visibility)
        confirmName("Teszt Elek")
        // A valid name but no readings ends in the no-data message and nothing is shared.
        assertShown(str(R.string.no_data_to_export))
        seed(bs(userId, 5.5f, 0))
        pressBack(); openFromMenu(str(R.string.menu_item_group_measurements), str(R.string.menu_item_measure))
        // Reaching the graph with one seeded reading must not have sent any intent yet.
        assertTrue(sentOut.isEmpty())
        current.findViewById<View>(R.id.tvProfileName).performClick(); follow()
        click(R.id.ivShare); confirmName("Teszt Elek"); follow()
        // The sent intent is a chooser; its EXTRA_INTENT is the ACTION_SEND, whose stream is a
        // content uri of the app's FileProvider.
        val share = sentOut.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("hu.calreno.dkp.fileprovider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        // The export goes to files/measurements/measurements.dkp as JSON holding the confirmed
        // name and the reading.
        val text = File(app.filesDir, "measurements/measurements.dkp").readText()
        assertTrue(text, text.contains("\"userName\":\"Teszt Elek\"") && text.contains("\"bloodSugar\":5.5"))
        pressBack(); pressBack(); click(R.id.ivSettings)
        // A second export from settings under another name writes the same file again and sends a
        // second intent.
        click(R.id.trvExportToFile); confirmName("Másik Név"); follow()
        assertEquals(2, sentOut.size)
        assertTrue(File(app.filesDir, "measurements/measurements.dkp").readText().contains("Másik Név"))
    }

    @Test
    fun importsFromTheSettingsFilePicker() {
        settingsOfNewUser()
        val file = annasFile()
        click(R.id.trvImportFromFile)
        val pick = sentOut.last()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // receiveResult hands the picker's result back to the activity as if the user had chosen
        // the file.
        shadowOf(current).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        follow()
        // The name dialog is prefilled with the name in the file, and the confirmed name replaces
        // it on the stored row.
        assertEquals("Kiss Anna", dialog()!!.findViewById<EditText>(R.id.etEditedName).text.toString())
        confirmName("Anna néni")
        assertShown(str(R.string.success_data_import))
        assertEquals(listOf("Anna néni"), stored("anna-1").map { it.userName })
        // The file is overwritten with text that is not valid JSON, and importing it must end in
        // the failure message.
        file.writeText("{nem mérés")
        click(R.id.trvImportFromFile)
        shadowOf(current).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        follow()
        assertShown(str(R.string.failed_to_import_measurements))
        pressBack(); openFromMenu(str(R.string.menu_item_group_measurements), str(R.string.menu_item_measure))
        current.findViewById<View>(R.id.tvProfileName).performClick(); follow()
        // The imported person is then listed on the share list under the new name.
        assertShown("Anna néni")
    }

    @Test
    fun importsAFileOpenedWithTheApp() {
        loginAs(registerAtBackend().email)
        // Opening the file with ACTION_VIEW lands on MenuActivity with the name dialog; confirming
        // unchanged keeps the file's name.
        startApp(Intent(Intent.ACTION_VIEW, Uri.fromFile(annasFile())))
        assertTrue(current is MenuActivity)
        confirmName(null)
        assertShown(str(R.string.success_data_import))
        assertEquals(listOf("Kiss Anna"), stored("anna-1").map { it.userName })
    }

    @Test
    fun aGuestOpeningAFileIsSentBack() {
        startApp()
        dialog()?.dismiss()
        click(R.id.tvWithoutRegister)
        // Continuing without registration and declining the next dialog leaves a guest session.
        answer(android.content.DialogInterface.BUTTON_NEGATIVE)
        startApp(Intent(Intent.ACTION_VIEW, Uri.fromFile(annasFile())))
        assertTrue(current is MenuActivity)
        // A guest gets no name dialog, and nothing from the file is stored.
        assertTrue(dialog()?.findViewById<View>(R.id.etEditedName) == null)
        assertTrue(stored("anna-1").isEmpty())
    }

    @Test
    fun dropboxExportThenImportBringsTheMeasurementsBack() {
        val dropbox = DropboxStubServer().apply { start() }
        // The helper's static requestor is pointed at the local server, so every Dropbox call of
        // the app goes there.
        MeasurementDropboxShareHelper.httpRequestor = dropbox.requestor()
        try {
            val userId = settingsOfNewUser()
            seed(bs(userId, 6.6f, 1))
            click(R.id.trvExportToDropbox)
            // Exporting without a token first opens the Dropbox authorisation web address.
            assertTrue(sentOut.last().data.toString().startsWith("https://www.dropbox.com/"))
            val token = dropbox.issueToken()
            // The result is in the library's OAuth2 form: token "oauth2:" with the server-issued
            // token as the secret.
            AuthActivity.result = Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:").putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token).putExtra(AuthActivity.EXTRA_UID, "1")
            // If the auth screen is in front, finishing it delivers the result; otherwise the test
            // returns to the app.
            if (current is AuthActivity) { current.finish(); follow() } else returnToApp()
            tap(R.id.trvImportFromDropbox)
            // Before any export the server holds no file, so the import fails.
            assertShown(str(R.string.failed_to_import_measurements))
            tap(R.id.trvExportToDropbox)
            assertShown(str(R.string.success_data_export))
            // The upload is kept under /measurements.dkp for this token and holds the seeded
            // reading.
            assertTrue(String(dropbox.file(token, "/measurements.dkp")!!).contains("\"bloodSugar\":6.6"))
            click(R.id.trvDeleteData)
            // All four types are ticked, so every local row of the user is deleted before the
            // import.
            listOf(R.id.cbBloodSugar, R.id.cbCarbohydrate, R.id.cbInsulin, R.id.cbNote).forEach { dialog()!!.findViewById<CheckBox>(it).isChecked = true }
            dialog()!!.findViewById<View>(R.id.tvOk).performClick(); follow()
            assertTrue(stored(userId).isEmpty())
            tap(R.id.trvImportFromDropbox)
            assertShown(str(R.string.success_data_import))
            assertTrue(stored(userId).single().measurementJson!!.contains("\"bloodSugar\":6.6"))
            // A saved token that the server does not know makes the next export fail with the
            // default error.
            KoinContextHandler.get().get<IPreferences>().saveString("DROPBOX_ACCESS_TOKEN", "revoked")
            tap(R.id.trvExportToDropbox)
            assertShown(str(R.string.error_default))
        } finally {
            AuthActivity.result = null
            MeasurementDropboxShareHelper.httpRequestor = com.dropbox.core.http.StandardHttpRequestor.INSTANCE
            dropbox.stop()
        }
    }

    @Test
    fun legacyDatabaseIsReadOnTheFirstStartAfterAnUpdate() {
        val user = registerAtBackend()
        // The legacy database named dkp_app is created before login; its parent directory may not
        // exist yet, hence mkdirs.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("dkp_app").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE measurement (id INTEGER PRIMARY KEY, measurement_date TEXT, occasion INTEGER, mood INTEGER, bloodsugar REAL, " +
                "is_device_measure INTEGER, user_id TEXT, user_name TEXT, shared_id TEXT, food_portion TEXT, modify_date TEXT, measurement_id TEXT)")
            // Two rows: one belongs to the registered user with a name, and one has another user
            // id and an empty name.
            it.execSQL("INSERT INTO measurement (measurement_date, occasion, mood, bloodsugar, is_device_measure, user_id, user_name, shared_id, measurement_id) VALUES " +
                "('2026-12-01T08:30:00', 1, 3, 6.2, 1, '${user.userid}', 'Régi Név', NULL, 'm-1'), ('2026-12-02T09:00:00', 2, 4, 8.4, 0, 'old-2', '', 'old-2', 'm-2')")
        }
        loginAs(user.email)
        val own = stored(user.userid).single().measurementJson!!
        // The user's row becomes JSON that keeps its value and occasion and has deviceSerialNumber
        // "-1".
        assertTrue(own, own.contains("\"bloodSugar\":6.2") && own.contains("\"occasion\":1") && own.contains("\"deviceSerialNumber\":\"-1\""))
        // The row with an empty name gets the imported_measurement text as its name.
        assertEquals(listOf(str(R.string.imported_measurement)), stored("old-2").map { it.userName })
        // Each row's measurement_id carries over as its measurementId.
        assertEquals(listOf("m-1", "m-2"), listOf(user.userid, "old-2").map { stored(it).single().measurementId })
        // The legacy database file is deleted once it has been read.
        assertFalse(app.getDatabasePath("dkp_app").exists())
    }
}
