/*
 * Exports the signed-in user's measurements as a JSON file sent through a share chooser, and
 * imports measurements from a picked file or a stream. For export, the dialog collects a display
 * name and runs exportMeasurements on the executor. That method registers this object on the
 * EventBus and requests four measurement types; onEventMainThread then serializes the result,
 * writes the file, wraps it in a FileProvider URI, starts the chooser and unregisters. For import,
 * readMeasurementFile parses the content into importedMeasurements and takes editedUserName from
 * the first record; the import dialog then persists those records, prompting for a name unless
 * every record already carries the session user's id. The fields importedMeasurements,
 * editedUserName and activity carry state between these calls.
 */
package hu.calreno.dkp.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.fasterxml.jackson.core.type.TypeReference
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.FileHelper
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.enums.Mood
import hu.calreno.dkp.enums.Occasion
import hu.calreno.dkp.events.EventGetMeasurementsSuccess
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.clientsession.ClientExceptionBuilder
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.AccuChekDeviceModel
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.base.BaseActivity
import org.json.JSONArray
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.InputStream
import java.util.concurrent.ExecutorService

class MeasurementFileShareHelper : IMeasurementFileShareHelper, IModelConverter, KoinComponent,
        IDateHelper {

    internal val context: Context by inject()
    private val jsonHelper: JSONHelper by inject()
    private val measurementInteractor: IMeasurementInteractor by inject()
    private val clientExceptionBuilder: ClientExceptionBuilder by inject()
    internal val executor: ExecutorService by inject()
    private val eventBus: EventBus by inject()
    /**
     * Set only by readMeasurementFile. It stays null when neither a uri nor a stream was given,
     * and persistImportedMeasurements does nothing while it is null.
     */
    private var importedMeasurements: ArrayList<MeasurementModel>? = null
    /**
     * Filled from the first imported record, or from the export dialog through exportMeasurements.
     * It is trimmed before being written onto the records.
     */
    private var editedUserName: String? = null
    /**
     * Kept so the main-thread event handler can show messages and start the chooser after the
     * asynchronous fetch.
     */
    private var activity: BaseActivity? = null
    /**
     * Subfolder of the app data path where the export file is written and later looked up for the
     * share URI.
     */
    private val DIRECTORY_NAME = "measurements"

    override fun showMeasurementShareDialog(activity: BaseActivity, isExportFlow: Boolean) {
        val dialog = activity.buildDialog(R.layout.component_measurement_share_dialog, widthPercent = 0.98)
        if (isExportFlow) {
            // With no user in the session, the elvis below returns before the dialog is shown. The
            // name field is prefilled as "last first" with null parts dropped, so last "A" and
            // first null gives "A".
            ClientSession.checkNonNull { it.user }?.let { user ->
                dialog.findViewById<EditText>(R.id.etEditedName).setText(listOfNotNull(user.lastName, user.firstName).joinToString(" "))
                dialog.findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tvDescription).text = context.getString(R.string.measurement_export_dialog_description)
                dialog.findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.measurement_export_dialog_title)
                dialog.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    val editedUserName = dialog.findViewById<EditText>(R.id.etEditedName).text.toString()
                    // A blank name shows the error text and leaves the dialog open.
                    if (editedUserName.isNotBlank()) {
                        dialog.findViewById<TextView>(R.id.tvError).visibility = View.GONE
                        // The export runs off the main thread; its result comes back later through
                        // onEventMainThread, so the dialog can close at once.
                        executor.execute { exportMeasurements(editedUserName, activity) }
                        dialog.dismiss()
                    } else
                        dialog.findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                }
                dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
            } ?: return
        } else {
            // When every imported record has the session user's id, no prompt appears: the records
            // are saved under the name read from the file and the success message is shown without
            // waiting for the background save.
            importedMeasurements?.let {
                if (isAllMeasurementBelongsToCurrentUser(it)) {
                    executor.execute { persistImportedMeasurements(editedUserName) }
                    val msg = context.getString(R.string.success_data_import)
                    activity.showMessage(msg)
                    return
                }
            }
            dialog.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tvDescription).text = context.getString(R.string.measurement_import_dialog_description)
            dialog.findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.measurement_import_dialog_title)
            // Prefills the name taken from the first imported record, so the user can accept or
            // change it.
            dialog.findViewById<EditText>(R.id.etEditedName).setText(editedUserName)

            dialog.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                val editedUserName = dialog.findViewById<EditText>(R.id.etEditedName).text.toString()
                if (editedUserName.isNotBlank()) {
                    dialog.findViewById<TextView>(R.id.tvError).visibility = View.GONE
                    executor.execute { persistImportedMeasurements(dialog.findViewById<EditText>(R.id.etEditedName).text.toString()) }
                    // Success is reported right after queuing the save, not after it finishes.
                    val msg = context.getString(R.string.success_data_import)
                    activity.showMessage(msg)
                    dialog.dismiss()
                } else
                    dialog.findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
            }
        }

        dialog.show()
    }

    internal fun exportMeasurements(editedUserName: String, activity: BaseActivity) {
        // When this yields null, nothing is registered or requested.
        val userId = ClientSession.checkNonNull { it.user!!.userid!! }

        if (userId != null) {
            this.activity = activity
            this.editedUserName = editedUserName
            // The guard keeps repeated exports from registering the same subscriber twice.
            if (!eventBus.isRegistered(this))
                eventBus.register(this)
            // Requests blood sugar, carbohydrate, insulin and note data; onEventMainThread listens
            // for the EventGetMeasurementsSuccess that carries them.
            measurementInteractor.getMeasurementData(
                    userId, MeasurementType.BLOOD_SUGAR, MeasurementType.CARBOHYDRATE, MeasurementType.INSULIN, MeasurementType.NOTE
            )
        }
    }


    override fun showMeasurementFileSelector(activity: BaseActivity) {
        // Accepts any MIME type. The picked file comes back to the activity under
        // MEASUREMENT_FILE_REQUEST_CODE, and that result handling must call readMeasurementFile.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        activity.startActivityForResult(intent, MEASUREMENT_FILE_REQUEST_CODE)
    }

    override fun readMeasurementFile(uri: Uri?, inputStream: InputStream?, persistData: Boolean) {
        try {
            // A uri takes precedence over a stream; with neither, the content is null and
            // importedMeasurements becomes null.
            val fileContent: String? = when {
                uri != null -> FileHelper.read(context, uri)
                inputStream != null -> FileHelper.read(inputStream)
                else -> null
            }

            importedMeasurements = fileContent?.let { convertJSONToMeasurementList(it) }
            // Only the first record's name is used, trimmed, with "" when that record has none.
            importedMeasurements?.forEachIndexed { index, it ->
                if (index == 0)
                    editedUserName = it.userName?.trim() ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val clientException = clientExceptionBuilder.build("FAILED_TO_IMPORT_MEASUREMENTS")
            clientException.technicalMessage = e.message
            throw clientException
        }

        // Callers passing true save directly, with the name from the file and without the dialog.
        if (persistData)
            executor.execute { persistImportedMeasurements(editedUserName) }
    }

    /**
     * An empty list counts as belonging to the user, because all() is true on empty input; no
     * session gives false.
     */
    override fun isAllMeasurementBelongsToCurrentUser(measurements: ArrayList<MeasurementModel>) =
            ClientSession.checkNonNull { session -> measurements.all { it.userId == session.user!!.userid } }
                    ?: false

    internal fun persistImportedMeasurements(editedUserName: String?) {
        if (importedMeasurements != null) {
            // Precondition: editedUserName is non-null and the list is non-empty, because of the
            // !! on displayName and the [0] lookup below.
            val displayName = editedUserName?.trim()
            importedMeasurements!!.forEach { it.userName = displayName }
            measurementInteractor.updateMeasurements(importedMeasurements!!)
            // The user id for the name update comes from the first record.
            measurementInteractor.updateMeasurementUserName(displayName!!, importedMeasurements!![0].userId!!)
            CvLogger.log("MEASUREMENT_SHARE: File import success")
        }
    }

    private fun convertJSONToMeasurementList(json: String): ArrayList<MeasurementModel> {
        val sanitizedJSON = replaceMeasurementStringEnumToInt(json)
        // Content containing a literal "$type" goes through the Jackson list conversion. It is
        // tried with measurementDateFormat first and, on any exception, retried with the legacy
        // formatter.
        return if (sanitizedJSON.contains("\$type"))
            try {
                jsonHelper.convertJSONToList(sanitizedJSON, MeasurementModel::class.java, IDateHelper.measurementDateFormat)
            } catch (e: Exception) {
                jsonHelper.convertJSONToList(sanitizedJSON, MeasurementModel::class.java, IDateHelper.legacyDatabaseAccuChekTimeFormatter)
            }
        else {
            val result = arrayListOf<MeasurementModel>()

            try {
                val json = JSONArray(sanitizedJSON)
                for (i in 0 until json.length()) {
                    val measurementJSON = json.getJSONObject(i)
                    val measurement = BloodSugarMeasurementModel().apply {
                        id = measurementJSON.getString("measurementId")
                        modifyDate = IDateHelper.legacyDatabaseAccuChekTimeFormatter.parse(measurementJSON.getString("modifyDate"))
                        measurementDate = IDateHelper.legacyDatabaseAccuChekTimeFormatter.parse(measurementJSON.getString("measurementDate"))
                        // The value is read as a string and then parsed, so a non-numeric value
                        // throws and is wrapped below.
                        bloodSugar = measurementJSON.getString("bloodSugar").toFloat()

                        // The string "true", in any case, attaches a device model with an empty
                        // serial and sequence -1.
                        if (measurementJSON.getString("isDeviceMeasure").toBoolean())
                            accuChekDeviceModel = AccuChekDeviceModel().apply {
                                deviceSerialNumber = ""
                                sequenceNumber = -1
                            }
                        userId = measurementJSON.getString("userId")
                        userName = measurementJSON.getString("userName")
                        // Occasion and mood are stored as ordinals; occasion 2 maps to the third
                        // Occasion constant, and an index outside the range throws.
                        occasion = Occasion.values()[measurementJSON.getInt("occasion")]
                        mood = Mood.values()[measurementJSON.getInt("mood")]
                        // A missing or empty sharedId is stored as null.
                        sharedId = if (measurementJSON.has("sharedId") && measurementJSON.getString("sharedId").isNotEmpty())
                            measurementJSON.getString("sharedId")
                        else null
                    }

                    result.add(measurement)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val clientException = clientExceptionBuilder.build("FAILED_TO_IMPORT_MEASUREMENTS")
                clientException.technicalMessage = e.message
                throw clientException
            }

            result
        }
    }

    /**
     * A null result from the conversion becomes an empty string; the anonymous TypeReference keeps
     * the list's element type for serialization.
     */
    override fun convertMeasurementListToJSON(list: ArrayList<MeasurementModel>): String =
            jsonHelper.convertListToJSON(list, object : TypeReference<ArrayList<MeasurementModel>>() {}) ?: ""

    fun onEventMainThread(event: EventGetMeasurementsSuccess) {
        // Events that arrive before any export set the activity are ignored.
        if (activity == null) return
        val activity = activity!!

        // With no measurements, no file is written and the subscriber unregisters so later events
        // do not re-enter here.
        if (event.measurements.isEmpty()) {
            val msg = context.getString(R.string.no_data_to_export)
            activity.showMessage(msg)
            CvLogger.log("MEASUREMENT_SHARE: File export failed -> No data")
            eventBus.unregister(this)
            return
        }

        if (editedUserName != null)
            // Every exported record gets the trimmed display name from the export dialog.
            event.measurements.forEach { it.userName = editedUserName!!.trim() }

        // create json serialized data
        val jsonData = convertMeasurementListToJSON(event.measurements)
        // Writes to measurements/measurements.dkp under the app data path; the same name and
        // folder are used to build the URI.
        FileHelper.create(jsonData, FILE_NAME, FileHelper.getAppDataPath(context)!!, DIRECTORY_NAME)

        // create file uri
        val fileUri = FileProvider.getUriForFile(activity, "hu.calreno.dkp.fileprovider",
                FileHelper.getFileFromAppDataFolder(context, fileName = FILE_NAME, directoryName = DIRECTORY_NAME))

        // sharing file
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // Lets the receiving app read the content URI it gets in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send_file)))
        // Unregisters so that measurement events from other callers do not start another share.
        if(eventBus.isRegistered(this))
            eventBus.unregister(this)

        CvLogger.log("MEASUREMENT_SHARE: File export success")
    }

    companion object {
        const val MEASUREMENT_SHARE_LOG_TAG = "MEASUREMENT_SHARE"
        const val FILE_NAME = "measurements.dkp"
        /**
         * Request code used when starting the file picker.
         */
        const val MEASUREMENT_FILE_REQUEST_CODE = 888
    }
}
