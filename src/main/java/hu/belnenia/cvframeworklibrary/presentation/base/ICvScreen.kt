/*
 * Declares the operations a presenter invokes on its attached screen: navigation, dialogs, date
 * and time pickers, permissions, loader, messages, log sending and vibration. CvPresenter uses
 * showLoader, hideLoader, showMessage, showOkDialog, sendLogs and showDeprecatedVersionDialog from
 * it.
 */
package hu.belnenia.cvframeworklibrary.presentation.base

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.view.ViewGroup
import java.io.File
import java.util.Calendar

interface ICvScreen {
    var isScreenJustOpened: Boolean
    var isScreenOpenedForFirstTime: Boolean
    fun finish()
    fun <T> navigate(cls: Class<T>)
    fun <T> navigate(cls: Class<T>, vararg extras: Pair<String, Any>)
    fun <T> navigateWithFinish(cls: Class<T>, isAnimationNeeded: Boolean = true, animateBackward: Boolean = false)
    fun <T> navigateWithFinish(cls: Class<T>, isAnimationNeeded: Boolean = true, animateBackward: Boolean = false, vararg extras: Pair<String, Any>)
    /**
     * Unlike navigateWithFinish, animateBackward defaults to true here.
     */
    fun <T> navigateWithClearStack(cls: Class<T>, isAnimationNeeded: Boolean = true, animateBackward: Boolean = true)
    fun <T> navigateWithClearStack(cls: Class<T>, isAnimationNeeded: Boolean = true, animateBackward: Boolean = true, vararg extras: Pair<String, Any>)
    fun onBackPressed()
    fun restart()
    fun clearFocusOnAllInputField(parentLayout: ViewGroup)
    /**
     * CvPresenter passes the file built by createLogFile, only in debug builds, after a
     * back-button long click.
     */
    fun sendLogs(logFile: File)
    fun buildDialog(customLayout: Int? = null, title: String? = null, message: CharSequence? = null, chooserDialog: Pair<(Int) -> Unit, ArrayList<String>>? = null, widthPercent:Double? = null, isCancelable: Boolean = true, reAttachScreen:Boolean = false, showKeyboardOnDialogShow:Boolean = false): Dialog
    fun buildDefaultDatePickerDialog(defaultDate: Calendar, maxDate:Calendar? = null, minDate:Calendar? = null, showTimePicker: Boolean = false, dialogThemeId: Int = 0, listener: CvActivity.OnDateSelectedListener): DatePickerDialog
    fun buildDefaultTimePickerDialog(defaultTime: Calendar, dialogThemeId: Int = 0, listener: CvActivity.OnDateSelectedListener): TimePickerDialog
    fun hasPermission(permission: String): Boolean
    fun requestPermissionIfNeeded(requestCode: Int, permissions: Array<out String>, fragment: CvFragment? = null): Boolean
    fun showOkDialog(title: String? = null, message: String? = null, okButtonText: String? = null, isCancelable: Boolean = true, listener: CvActivity.OnOkClickedListener? = null)
    /**
     * CvPresenter passes hideOnlyByForce from EventShowLoader here and hideByForce from
     * EventHideLoader to hideLoader.
     */
    fun showLoader(backgroundColor: Int? = null, loaderColor: Int? = null, hideOnlyByForce:Boolean = false)
    fun hideLoader(hideByForce:Boolean = false)
    /**
     * CvPresenter's configureScreen calls this with only the message, so every styling argument
     * takes its default.
     */
    fun showMessage(message: String, isIndefinite:Boolean = false, backgroundColor: Int? = null, messageColor: Int? = null, buttonColor: Int? = null, duration: Int? = null): Any?
    fun showToastMessage(message: String)
    fun getLanguageString(resourceId: Int): String
    fun vibrate(millisecond: Long = 100)
    val isInUITestMode: Boolean
    /**
     * CvPresenter calls this when a MobileAppException carries the NOT_SUPPORTED_VERSION fault.
     */
    fun showDeprecatedVersionDialog()
}
