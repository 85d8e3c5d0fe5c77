/*
 * Declares reading, ownership checking, JSON conversion and dialogs for sharing measurement files.
 * The reader accepts a Uri, an InputStream or both, each defaulting to null, with persistData
 * defaulting to false.
 */
package hu.calreno.dkp.util

import android.net.Uri
import com.fasterxml.jackson.core.JsonProcessingException
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.presentation.base.BaseActivity
import java.io.InputStream

interface IMeasurementFileShareHelper {

    fun readMeasurementFile(uri: Uri? = null, inputStream: InputStream? = null, persistData: Boolean = false)

    fun isAllMeasurementBelongsToCurrentUser(measurements: ArrayList<MeasurementModel>): Boolean

    @Throws(JsonProcessingException::class)
    fun convertMeasurementListToJSON(list: ArrayList<MeasurementModel>): String

    fun showMeasurementShareDialog(activity: BaseActivity, isExportFlow: Boolean)

    fun showMeasurementFileSelector(activity: BaseActivity)
}
