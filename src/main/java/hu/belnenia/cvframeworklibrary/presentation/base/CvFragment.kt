/*
 * Abstract base fragment that inflates the layout a subclass supplies, runs the subclass's content
 * setup once the view exists, and then notifies an optional listener. Between attach and detach it
 * is registered for app foreground and background events through an injected lifecycle observer.
 * Two flags track whether the screen is resuming for the first time or after a stop. Nearly every
 * screen operation is forwarded to the host activity when that host is a CvActivity, and otherwise
 * does nothing or returns a fallback value.
 */
package hu.belnenia.cvframeworklibrary.presentation.base

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.ICvAppBackgroundObserver
import hu.belnenia.cvframeworklibrary.utility.ICvAppForegroundObserver

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import org.koin.android.ext.android.inject

abstract class CvFragment : Fragment(),
    ICvScreen,
    ICvAppForegroundObserver,
    ICvAppBackgroundObserver {

    /**
     * Resolved lazily through Koin, so the first real lookup happens in onAttach.
     */
    private val cvLifecycleObserver: CvLifecycleObserver by inject()
    /**
     * Only one listener is held; setting a new one replaces the old, and null means no callback
     * after initContent.
     */
    private var initializedListener: OnInitializedListener? = null

    protected abstract fun getLayout(): Int
    protected abstract fun initContent()

    /**
     * False when the fragment is detached or the host is not a CvActivity.
     */
    override val isInUITestMode: Boolean
        get() = (activity as? CvActivity)?.isInUITestMode == true

    /**
     * True on creation and again after every onStop, and cleared in onResume after super.onResume.
     * A subclass that reads it in its own onResume after calling super therefore always sees
     * false.
     */
    override var isScreenJustOpened: Boolean = true
    /**
     * Cleared on the first onResume and never set back here, so it stays false across stop/resume
     * cycles for the life of this instance.
     */
    override var isScreenOpenedForFirstTime: Boolean = true

    ////////////////////////
    // LIFE CYCLE METHODS //
    ////////////////////////

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister calls in onDetach, so events reach this fragment only while
        // it is attached to a context.
        cvLifecycleObserver.registerForAppForegroundEvent(this)
        cvLifecycleObserver.registerForAppBackgroundEvent(this)
    }

    /**
     * Inflates the layout returned by getLayout(); override this method only
     * if more specific code is needed, otherwise just override getLayout()
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CvLogger.log("onViewCreated: ${this.javaClass.simpleName}")
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, so subclasses can look up views here; the listener fires
        // afterwards and sees fully initialized content.
        initContent()
        initializedListener?.onInitialized()
    }

    override fun onStop() {
        super.onStop()
        // Makes the next onResume count as a fresh opening, for example when the user comes back
        // from another activity.
        isScreenJustOpened = true
    }

    override fun onResume() {
        CvLogger.log("onResume: ${this.javaClass.simpleName}")
        super.onResume()
        if (isScreenOpenedForFirstTime) {
            isScreenOpenedForFirstTime = false
        }

        if (isScreenJustOpened) {
            isScreenJustOpened = false
        }
    }

    override fun onPause() {
        CvLogger.log("onPause: ${this.javaClass.simpleName}")
        super.onPause()
    }

    override fun onDetach() {
        super.onDetach()
        // After this point neither event callback is delivered to this fragment.
        cvLifecycleObserver.unregisterFromAppBackgroundEvent(this)
        cvLifecycleObserver.unregisterFromAppForegroundEvent(this)
    }

    ////////////////////////////////////////////////////////
    // ICvAppForegroundObserver / ICvAppBackgroundObserver //
    ////////////////////////////////////////////////////////

    override fun onMoveToForeground() {
    }

    /**
     * Default no-op hooks; subclasses override them to react to the whole app entering or leaving
     * the foreground.
     */
    override fun onMoveToBackground() {
    }

    /////////////////////////////////////////
    // FRAGMENT AND ACTIVITY RELATED STUFF //
    /////////////////////////////////////////

    interface OnInitializedListener {
        fun onInitialized()
    }

    /**
     * Must be set before onViewCreated to receive the callback for the current view creation.
     */
    fun setOnInitializedListener(listener: OnInitializedListener) {
        initializedListener = listener
    }

    /**
     * This and the following forwards do nothing when the fragment is detached or hosted by some
     * other activity type.
     */
    override fun finish() {
        (activity as? CvActivity)?.finish()
    }

    /**
     * Evaluates to Unit when there is no CvActivity host, so the expression type matches the
     * override.
     */
    override fun restart() = (activity as? CvActivity)?.restart() ?: Unit

    override fun <T> navigate(cls: Class<T>) {
        (activity as? CvActivity)?.navigate(cls)
    }

    override fun <T> navigate(cls: Class<T>, vararg extras: Pair<String, Any>) {
        (activity as? CvActivity)?.navigate(cls, *extras)
    }

    override fun <T> navigateWithFinish(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean) {
        (activity as? CvActivity)?.navigateWithFinish(cls, isAnimationNeeded, animateBackward)
    }

    override fun <T> navigateWithFinish(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean, vararg extras: Pair<String, Any>) {
        (activity as? CvActivity)?.navigateWithFinish(cls, isAnimationNeeded, animateBackward, *extras)
    }

    override fun <T> navigateWithClearStack(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean) {
        (activity as? CvActivity)?.navigateWithClearStack(cls, isAnimationNeeded, animateBackward)
    }

    override fun <T> navigateWithClearStack(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean, vararg extras: Pair<String, Any>) {
        (activity as? CvActivity)?.navigateWithClearStack(cls, isAnimationNeeded, animateBackward, *extras)
    }

    override fun onBackPressed() {
        (activity as? CvActivity)?.onBackPressed()
    }

    /**
     * Returns null when detached or when the host's snackbar is already showing, so fragments
     * never stack a second message on a visible one.
     */
    override fun showMessage(message: String, isIndefinite: Boolean, backgroundColor: Int?, messageColor: Int?, buttonColor: Int?, duration: Int?): Snackbar? {
        return if (activity != null) {
            // Unlike the safe casts elsewhere, this assumes an attached host is a CvActivity; any
            // other host throws here.
            val activity: CvActivity = getActivity() as CvActivity
            if (activity.snackBar?.isShown != true) {
                activity.showMessage(message, isIndefinite, backgroundColor, messageColor, buttonColor, duration)
            } else null
        } else null
    }

    override fun showToastMessage(message: String) {
        (activity as? CvActivity)?.showToastMessage(message)
    }

    override fun showLoader(
        backgroundColor: Int?,
        loaderColor: Int?,
        hideOnlyByForce: Boolean
    ) {
        (activity as? CvActivity)?.showLoader(backgroundColor, loaderColor, hideOnlyByForce)
    }

    override fun hideLoader(hideByForce: Boolean) {
        (activity as? CvActivity)?.hideLoader(hideByForce)
    }

    override fun showDeprecatedVersionDialog() {
        (activity as? CvActivity)?.showDeprecatedVersionDialog()
    }

    /**
     * Falls back to a plain, unconfigured Dialog when the host is not a CvActivity; the context!!
     * still throws if the fragment is detached.
     */
    override fun buildDialog(
        customLayout: Int?,
        title: String?,
        message: CharSequence?,
        chooserDialog: Pair<(Int) -> Unit, ArrayList<String>>?,
        widthPercent: Double?,
        isCancelable: Boolean,
        reAttachScreen: Boolean,
        showKeyboardOnDialogShow: Boolean
    ): Dialog = (activity as? CvActivity)?.buildDialog(customLayout, title, message, chooserDialog, widthPercent, isCancelable, reAttachScreen, showKeyboardOnDialogShow)
        ?: Dialog(context!!)


    override fun buildDefaultDatePickerDialog(
        defaultDate: Calendar,
        maxDate: Calendar?,
        minDate: Calendar?,
        showTimePicker: Boolean,
        dialogThemeId: Int,
        listener: CvActivity.OnDateSelectedListener
    ): DatePickerDialog {
        // Needs an attached CvActivity host, because a DatePickerDialog is always returned and no
        // fallback is built here.
        return (activity as CvActivity).buildDefaultDatePickerDialog(
            defaultDate, maxDate, minDate, showTimePicker, dialogThemeId, listener
        )
    }

    override fun buildDefaultTimePickerDialog(
        defaultTime: Calendar,
        dialogThemeId: Int,
        listener: CvActivity.OnDateSelectedListener
    ): TimePickerDialog {
        // Same host requirement as the date picker builder above.
        return (activity as CvActivity).buildDefaultTimePickerDialog(defaultTime, dialogThemeId, listener)
    }

    override fun showOkDialog(
        title: String?,
        message: String?,
        okButtonText: String?,
        isCancelable: Boolean,
        listener: CvActivity.OnOkClickedListener?
    ) {
        (activity as? CvActivity)?.showOkDialog(title, message, okButtonText, isCancelable, listener)
    }

    override fun vibrate(millisecond: Long) {
        (activity as? CvActivity)?.vibrate(millisecond)
    }

    override fun requestPermissionIfNeeded(requestCode: Int, permissions: Array<out String>, fragment: CvFragment?): Boolean {
        // Reports false when there is no CvActivity host, so callers treat the permission as not
        // granted.
        return (activity as? CvActivity)?.requestPermissionIfNeeded(requestCode, *permissions, fragment = fragment) ?: false
    }

    override fun hasPermission(permission: String) : Boolean {
        // False without a CvActivity host, regardless of the actual permission state.
        return (activity as? CvActivity)?.hasPermission(permission) ?: false
    }

    override fun sendLogs(logFile: File) {
        (activity as? CvActivity)?.sendLogs(logFile)
    }

    override fun getLanguageString(resourceId: Int): String {
        // Returns an empty string when no CvActivity host is available to resolve the resource.
        return (activity as? CvActivity)?.getLanguageString(resourceId) ?: ""
    }

    override fun clearFocusOnAllInputField(parentLayout: ViewGroup) {
        (activity as? CvActivity)?.clearFocusOnAllInputField(parentLayout)
    }
}
