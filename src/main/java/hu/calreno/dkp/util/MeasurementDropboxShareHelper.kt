/*
 * Moves the user's measurements to and from one Dropbox file, /measurements.dkp, behind a loader
 * on the calling activity. Export fetches the data through the measurement interactor, gets it
 * back as an EventGetMeasurementsSuccess on the main thread, then converts it to JSON and uploads
 * it on the executor. Import downloads the file and has the file share helper read and persist it.
 * Each path ends with a finished event that hides the loader and unregisters from the bus. Without
 * a stored access token, both entry points only start OAuth, and saveAccessToken later stores the
 * token the flow produced.
 */
package hu.calreno.dkp.util

import android.content.Context
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.StandardHttpRequestor
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.events.EventDropboxDataExportFinished
import hu.calreno.dkp.events.EventDropboxDataImportFinished
import hu.calreno.dkp.events.EventGetMeasurementsSuccess
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.presentation.base.BaseActivity
import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.concurrent.ExecutorService
import org.koin.core.KoinComponent
import org.koin.core.inject

class MeasurementDropboxShareHelper : IMeasurementDropboxShareHelper, IModelConverter, KoinComponent {

    private val eventBus: EventBus by inject()

    private val context: Context by inject()
    private val preferences: IPreferences by inject()
    private val executor: ExecutorService by inject()

    private val measurementInteractor: IMeasurementInteractor by inject()
    private val measurementFileShareHelper: IMeasurementFileShareHelper by inject()

    /**
     * Screen of the latest export or import; the main-thread handlers and the background failure
     * paths show the loader and messages on it, and each new call replaces it.
     */
    private var activity: BaseActivity? = null


    override fun exportToDropbox(activity: BaseActivity) {
        if (preferences.getString("DROPBOX_ACCESS_TOKEN") == null) {
            authDropbox(activity)
        } else {
            // With no session user id the export ends here silently, before the loader is shown or
            // the bus registered.
            val userid = ClientSession.checkNonNull { it.user!!.userid } ?: return
            this.activity = activity
            activity.showLoader()

            /* register for event bus */
            if (!eventBus.isRegistered(this))
                eventBus.register(this)


            executor.execute {
                // The result arrives as an event rather than a return value; four measurement
                // types are requested in one call.
                measurementInteractor.getMeasurementData(
                    userid, MeasurementType.BLOOD_SUGAR, MeasurementType.CARBOHYDRATE, MeasurementType.INSULIN, MeasurementType.NOTE
                )
            }
        }
    }

    override fun importFromDropbox(activity: BaseActivity) {
        val accessToken = preferences.getString("DROPBOX_ACCESS_TOKEN")
        if (accessToken == null) {
            authDropbox(activity)
        } else {
            this.activity = activity
            activity.showLoader()

            executor.execute {
                try {
                    val client = getDropboxClient(accessToken)

                    // Same fixed path the export writes with OVERWRITE, so an import reads only
                    // the most recent export.
                    val downloader = client.files().download("/measurements.dkp")
                    measurementFileShareHelper.readMeasurementFile(inputStream = downloader.inputStream, persistData = true)

                } catch (e: Exception) {
                    CvLogger.log("MEASUREMENT_SHARE: Dropbox import failed -> ${e.message}")
                    e.printStackTrace()
                    // A failed download or read hides the loader and says so; no finished event follows.
                    activity.runOnUiThread {
                        activity.hideLoader()
                        activity.showMessage(context.getString(R.string.failed_to_import_measurements))
                    }
                    return@execute
                }

                // Posted only after the download and read succeeded.
                if (!eventBus.isRegistered(this))
                    eventBus.register(this)

                eventBus.post(EventDropboxDataImportFinished())
            }
        }
    }

    override fun saveAccessToken() {
        val dropboxToken = Auth.getOAuth2Token()
        // A null token, as when authentication was not finished, leaves the stored preference
        // untouched.
        if (dropboxToken != null) preferences.saveString("DROPBOX_ACCESS_TOKEN", dropboxToken)
    }


    /* events */
    fun onEventMainThread(event: EventGetMeasurementsSuccess) {

        // EventBus delivers this on the main thread, choosing the handler by parameter type. An
        // empty list shows a message and uploads nothing.
        try {
            if (event.measurements.isNotEmpty()) {

                executor.execute {
                    val json = measurementFileShareHelper.convertMeasurementListToJSON(event.measurements)
                    // The JSON text is sent as UTF-8 bytes from memory.
                    val inputStream = ByteArrayInputStream(json.toByteArray(Charsets.UTF_8))

                    val dropboxClient = getDropboxClient(preferences.getString("DROPBOX_ACCESS_TOKEN")!!)

                    try {
                        dropboxClient.files().uploadBuilder("/measurements.dkp").withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream)
                    } catch (e: Exception) {
                        CvLogger.log("MEASUREMENT_SHARE: Dropbox export failed -> ${e.message}")
                        e.printStackTrace()
                        // A failed upload (network, token) hides the loader and says so; no finished event follows.
                        activity!!.runOnUiThread {
                            activity!!.hideLoader()
                            activity!!.showMessage(context.getString(R.string.error_default))
                        }
                        return@execute
                    }


                    // The unregister below runs as soon as the upload is queued, so the upload has
                    // to register again for its finished event to be delivered.
                    if (!eventBus.isRegistered(this))
                        eventBus.register(this)

                    eventBus.post(EventDropboxDataExportFinished())
                }
            } else {
                activity!!.hideLoader()
                activity!!.showMessage(context.getString(R.string.no_data_to_export))
                CvLogger.log("MEASUREMENT_SHARE: Dropbox export failed -> No data")
            }
        } catch (e: Exception) {
            activity!!.hideLoader()

            CvLogger.log("MEASUREMENT_SHARE: Dropbox export failed -> ${e.message}")
            e.printStackTrace()
        }
        if (eventBus.isRegistered(this))
            eventBus.unregister(this)
    }

    fun onEventMainThread(event: EventDropboxDataImportFinished) {
        // Runs on the main thread after a successful import and ends it by unregistering.
        activity!!.hideLoader()
        activity!!.showMessage(context.getString(R.string.success_data_import))

        CvLogger.log("MEASUREMENT_SHARE: Dropbox import success")

        if (eventBus.isRegistered(this))
            eventBus.unregister(this)
    }

    fun onEventMainThread(event: EventDropboxDataExportFinished) {
        activity!!.hideLoader()
        activity!!.showMessage(context.getString(R.string.success_data_export))

        CvLogger.log("MEASUREMENT_SHARE: Dropbox export success")
        if (eventBus.isRegistered(this))
            eventBus.unregister(this)
    }


    /**
     * A new client is built per call, reading httpRequestor at that moment. The locale joins the
     * app language and device country, e.g. "hu" + "_" + "HU" gives "hu_HU".
     */
    private fun getDropboxClient(accessToken: String): DbxClientV2 {
        return DbxClientV2(DbxRequestConfig.newBuilder("dropbox/dkp").withUserLocale(LanguageHelper.getActualLanguage() + "_" + Locale.getDefault().country).withHttpRequestor(httpRequestor).build(), accessToken)
    }

    companion object {
        /**
         * Sends the Dropbox client's requests; a host (a test, the start command) may point it at another server.
         */
        var httpRequestor: HttpRequestor = StandardHttpRequestor.INSTANCE
    }

    private fun authDropbox(activity: BaseActivity) {
        // Opens the Dropbox sign-in flow; the caller must invoke saveAccessToken after it returns,
        // then export or import again.
        Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY")
    }

}
