/*
 * Base activity for the library's screens. It ties a presenter to the activity lifecycle and to
 * app foreground and background events, and applies the locale from LanguageHelper. It also
 * provides navigation helpers that copy typed extras into intents and pick transition animations,
 * a loader overlay, snackbar, dialog and date/time picker builders, and permission requests.
 * Several members share mutable state: animateBackward and isAnimationNeededForNavigation are set
 * by the navigateWith* calls and used and reset in finish, loader gates back presses and repeat
 * showLoader calls, and many paths write isNeedToReAttachScreen. Subclasses supply getPresenter
 * and initContent, and onCreate runs initContent before showing any message carried by the intent.
 */
package hu.belnenia.cvframeworklibrary.presentation.base

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Vibrator
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.snackbar.Snackbar

import hu.belnenia.cvframeworklibrary.CvApplication
import hu.belnenia.cvframeworklibrary.R
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.presentation.component.CvEditText
import hu.belnenia.cvframeworklibrary.presentation.component.DeprecatedVersionDialog
import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.ICvAppBackgroundObserver
import hu.belnenia.cvframeworklibrary.utility.ICvAppForegroundObserver
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import hu.belnenia.cvframeworklibrary.utility.ViewHelper

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import org.koin.android.ext.android.inject

/**
 * The only things subclasses must implement are getPresenter and initContent. The four
 * ICvScreen-style observer interfaces are implemented here, so a subclass only overrides them to
 * change the defaults.
 */
abstract class CvActivity : AppCompatActivity(), ICvScreen, ICvAppForegroundObserver, ICvAppBackgroundObserver {
    /**
     * This is called again on every resume, pause, activity result and app foreground/background
     * event. A null result makes each of those steps skip the presenter without error.
     */
    protected abstract fun getPresenter(): ICvPresenter?
    protected abstract fun initContent()

    //region Initialization
    private lateinit var deprecatedVersionDialogLayer: DeprecatedVersionDialog
    /**
     * Koin's inject is lazy, so the observer is resolved on first use, which is the registration
     * in onResume.
     */
    protected val lifecycleObserver: CvLifecycleObserver by inject()
    /**
     * This is filled once, in the first onResume where it is still null. It stays null if the
     * window's root view is not a ViewGroup.
     */
    protected var parentLayout: ViewGroup? = null
    /**
     * This is created by initSnackbar on the first showMessage and then reused for every later
     * message.
     */
    var snackBar: Snackbar? = null
    /**
     * This is true at start and after every onStop, and cleared at the end of onResume. When the
     * presenter attaches in onResume it therefore sees true after a stop, but false when the
     * activity was only paused, for example behind a dialog.
     */
    override var isScreenJustOpened: Boolean = true
    /**
     * This is true only until the end of the first onResume, and nothing in this class sets it
     * back.
     */
    override var isScreenOpenedForFirstTime = true
    /**
     * This is read by finish and reset to false there. Because it starts as true, a plain finish()
     * before any navigateWith* call animates backward, while later plain finishes animate forward.
     */
    private var animateBackward = true
    /**
     * This pairs with animateBackward. It is read by finish and onBackPressed, and reset to true
     * after each finish.
     */
    private var isAnimationNeededForNavigation = true
    /**
     * Dialogs, permission requests, permission results and new intents write this flag, but this
     * class never reads it.
     */
    var isNeedToReAttachScreen = true
    /**
     * TestSettings.isInUITestModel is read once, on first access, and cached for the activity's
     * lifetime.
     */
    override val isInUITestMode: Boolean by lazy {
        TestSettings.isInUITestModel
    }
    //endregion

    //region Activity Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        CvLogger.log("onCreate: ${javaClass.simpleName}")
        super.onCreate(savedInstanceState)

        // Subclass content is set up before the intent message is shown, so a snackbar or dialog
        // from the intent appears over the finished layout.
        initContent()
        showMessageIfIntentContainsOne()
    }

    override fun attachBaseContext(base: Context) {
        // The base context is wrapped before any resources load, so strings and layouts resolve in
        // the locale LanguageHelper chooses.
        super.attachBaseContext(LanguageHelper.setLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The return value is discarded, so only setLocale's effect on this activity applies after
        // a configuration change.
        LanguageHelper.setLocale(this)
    }

    override fun onResume() {
        // Registering here and unregistering in onPause means only the currently resumed activity
        // receives app foreground and background callbacks.
        lifecycleObserver.registerForAppForegroundEvent(this)
        lifecycleObserver.registerForAppBackgroundEvent(this)

        CvLogger.log("onResume: ${javaClass.simpleName}")
        super.onResume()
        // The presenter attaches before the opened flags are cleared, so during attach it can
        // still see isScreenJustOpened and isScreenOpenedForFirstTime as true.
        getPresenter()?.attachScreen(this)

        // The root view is found from the content frame and cached, so this lookup runs at most
        // once while it succeeds.
        if (parentLayout == null)
        {
            val contentView: ViewGroup = findViewById(android.R.id.content)
            val rootView = contentView.rootView
            parentLayout = rootView as? ViewGroup
        }

        if (isScreenOpenedForFirstTime) {
            isScreenOpenedForFirstTime = false
        }
        if (isScreenJustOpened) {
            isScreenJustOpened = false
        }
    }

    override fun onPause() {
        lifecycleObserver.unregisterFromAppBackgroundEvent(this)
        lifecycleObserver.unregisterFromAppForegroundEvent(this)

        // Each pause records this activity as the last opened one, after its event registrations
        // have been removed.
        lifecycleObserver.setLastOpenedActivity(this)

        CvLogger.log("onPause: ${javaClass.simpleName}")
        super.onPause()
        // Detaching after super.onPause pairs with the attach in onResume, so the presenter only
        // holds the screen while it is resumed.
        getPresenter()?.detachScreen()
    }

    override fun onStop() {
        super.onStop()
        // Setting this back to true makes the next onResume count as a fresh opening.
        isScreenJustOpened = true
    }

    override fun onMoveToForeground() {
        // The extra true argument lets attachScreen tell a return from background apart from the
        // ordinary attach in onResume.
        getPresenter()?.attachScreen(this, true)
    }

    override fun onMoveToBackground() {
        getPresenter()?.detachScreen()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Android delivers activity results before onResume, so the presenter is attached first to
        // let result handling reach the screen. onResume then attaches it again.
        getPresenter()?.attachScreen(this)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // This restores the flag that requestPermissionIfNeeded set to false once the system
        // permission prompt returns.
        isNeedToReAttachScreen = true
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes showMessageIfIntentContainsOne and restart use the new
        // intent rather than the one the activity was created with.
        setIntent(intent)

        isNeedToReAttachScreen = true
        showMessageIfIntentContainsOne()
    }
    //endregion

    //region Navigation
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        // A long press on back goes to the presenter and returns true, so the system performs no
        // back action for it. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getPresenter()?.backButtonLongClicked()
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    override fun restart() {
        // The activity finishes and then starts itself again with its current intent. Overriding
        // the transition with 0,0 after startActivity replaces the animation the finish override
        // chose.
        finish()
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * This keeps the current activity on the stack and always uses the forward slide animation.
     */
    override fun <T> navigate(cls: Class<T>) {
        val intent = Intent(this, cls)
        startActivity(intent)
        configurePageTransitionAnimation(true)
    }

    override fun <T> navigate(cls: Class<T>, vararg extras: Pair<String, Any>) {
        val intent = Intent(this, cls)
        extras.forEach {
            // Only Boolean, String, Double, Float, Int and Long values are accepted. For example,
            // "id" to 5 goes through the Int putExtra, while a Short value throws
            // MobileAppException before startActivity, so no navigation happens.
            when (it.second) {
                is Boolean -> intent.putExtra(it.first, it.second as Boolean)
                is String -> intent.putExtra(it.first, it.second as String)
                is Double -> intent.putExtra(it.first, it.second as Double)
                is Float -> intent.putExtra(it.first, it.second as Float)
                is Int -> intent.putExtra(it.first, it.second as Int)
                is Long -> intent.putExtra(it.first, it.second as Long)
                else -> throw MobileAppException().apply { technicalMessage = "Intent's extra type not implemented" }
            }
        }
        startActivity(intent)
        configurePageTransitionAnimation(true)
    }

    override fun <T> navigateWithFinish(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean) {
        // These flags are stored for the finish override below, which applies the animation and
        // then resets them.
        this.animateBackward = animateBackward
        this.isAnimationNeededForNavigation = isAnimationNeeded
        val intent = Intent(this, cls)
        startActivity(intent)
        // finish runs after startActivity, so the finish override's transition applies to this
        // navigation.
        finish()
    }

    override fun <T> navigateWithFinish(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean, vararg extras: Pair<String, Any>) {
        this.animateBackward = animateBackward
        this.isAnimationNeededForNavigation = isAnimationNeeded
        val intent = Intent(this, cls)
        extras.forEach {
            // This uses the same typed dispatch as navigate, and an unsupported value type throws
            // before any activity is started.
            when (it.second) {
                is Boolean -> intent.putExtra(it.first, it.second as Boolean)
                is String -> intent.putExtra(it.first, it.second as String)
                is Double -> intent.putExtra(it.first, it.second as Double)
                is Float -> intent.putExtra(it.first, it.second as Float)
                is Int -> intent.putExtra(it.first, it.second as Int)
                is Long -> intent.putExtra(it.first, it.second as Long)
                else -> throw MobileAppException().apply { technicalMessage = "Intent's extra type not implemented" }
            }
        }
        startActivity(intent)
        finish()
    }

    override fun <T> navigateWithClearStack(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean) {
        this.animateBackward = animateBackward
        this.isAnimationNeededForNavigation = isAnimationNeeded
        val intent = Intent(this, cls)
        // FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TASK starts the target as the
        // root of a fresh task and clears the existing activities in that task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun <T> navigateWithClearStack(cls: Class<T>, isAnimationNeeded: Boolean, animateBackward: Boolean, vararg extras: Pair<String, Any>) {
        this.animateBackward = animateBackward
        this.isAnimationNeededForNavigation = isAnimationNeeded
        val intent = Intent(this, cls)
        extras.forEach {
            // This when has no else branch, so in this overload values outside the six handled
            // types are skipped without an exception.
            when (it.second) {
                is Boolean -> intent.putExtra(it.first, it.second as Boolean)
                is String -> intent.putExtra(it.first, it.second as String)
                is Double -> intent.putExtra(it.first, it.second as Double)
                is Float -> intent.putExtra(it.first, it.second as Float)
                is Int -> intent.putExtra(it.first, it.second as Int)
                is Long -> intent.putExtra(it.first, it.second as Long)
            }
        }
        // Assigning flags replaces any flags on the intent, and it comes after the extras have
        // been added.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun showMessageIfIntentContainsOne() { // This method used to show intent message with dialog or snackbar in a global way
        // The two keys are checked separately, so an intent that carries both shows a snackbar and
        // an OK dialog.
        intent?.let {
            if (it.hasExtra(MESSAGE_TO_SHOW_IN_SNACKBAR)) {
                showMessage(it.getStringExtra(MESSAGE_TO_SHOW_IN_SNACKBAR)!!)
            }
            if (it.hasExtra(MESSAGE_TO_SHOW_IN_DIALOG)) {
                showOkDialog(message = it.getStringExtra(MESSAGE_TO_SHOW_IN_DIALOG)!!)
            }
        }
    }

    /**
     * isBackwardNavigation only picks which slide animation pair is used. With isAnimationNeeded
     * false, both animations are disabled.
     */
    private fun configurePageTransitionAnimation(isAnimationNeeded: Boolean, isBackwardNavigation: Boolean = false) {
        if (isAnimationNeeded) {
            if (!isBackwardNavigation) {
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)//Default page transition animation
            } else {
                overridePendingTransition(R.anim.slide_in_back_navigation, R.anim.slide_out_back_navigation)
            }
        } else {
            overridePendingTransition(0, 0)
        }
    }

    override fun onBackPressed() {
        if (loader == null) { // Back navigation is ignored while the loader is shown
            super.onBackPressed()
            // The root activity of a task fades out instead of sliding, because no activity lies
            // underneath it to slide back to.
            if (isTaskRoot) {
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            } else {
                configurePageTransitionAnimation(isAnimationNeededForNavigation, true)
            }
        }
    }

    override fun finish() {
        super.finish()
        // The flags are read after super.finish and then reset. For example, navigateWithFinish(X,
        // false, true) gives a 0,0 transition, after which the flags return to false and true.
        configurePageTransitionAnimation(isAnimationNeededForNavigation, animateBackward)
        // Reset the navigation flags before next use
        animateBackward = false
        isAnimationNeededForNavigation = true
    }
    //endregion

    //region Interface function implementations
    //region Loading UI
    private var loader: View? = null

    /**
     * If a loader is already shown, the call returns at once, so overlays never stack and a second
     * call's colors and force mode are ignored.
     */
    override fun showLoader(backgroundColor: Int?, loaderColor: Int?, hideOnlyByForce: Boolean) {
        if ((loader != null)) {
            return
        }

        val contentView: ViewGroup = window.decorView.findViewById(android.R.id.content)
        // Focus is cleared and the keyboard hidden before the overlay covers the inputs.
        clearFocusOnAllInputField(contentView)

        // The loader is inflated without attaching, then added at the end so it is the last child
        // and draws over the content.
        loader = layoutInflater.inflate(R.layout.component_loader, contentView, false)

        backgroundColor?.let {
            loader!!.setBackgroundColor(ContextCompat.getColor(this, it))
        }

        loaderColor?.let {
            // The resolved color int is turned into hex text and parsed back into a color. For
            // example, 0xFF3366CC becomes "#ff3366cc" and then the same int again.
            val loaderColorResolved = Integer.toHexString(ContextCompat.getColor(this, it))
            val color = "#$loaderColorResolved"
            val progressBar: ProgressBar = loader!!.findViewById(R.id.progressBar)
            progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        }

        contentView.addView(loader)
        CvLogger.log("showLoader: ${javaClass.simpleName}")
        // The "force" tag makes hideLoader ignore calls unless hideByForce is true.
        loader?.tag = if (hideOnlyByForce) "force" else null
    }

    override fun hideLoader(hideByForce: Boolean) {
        // The loader is removed unless it is tagged "force" and hideByForce is false. For example,
        // a loader shown with hideOnlyByForce=true stays up through hideLoader(false) and is
        // removed by hideLoader(true).
        if (!((loader?.tag == "force") && !hideByForce)) {
            val contentView: ViewGroup = window.decorView.findViewById(android.R.id.content)
            contentView.removeView(loader)
            loader = null
            CvLogger.log("hideLoader: ${javaClass.simpleName}")
        }
    }
    //endregion

    //region Bind with other components
    override fun requestPermissionIfNeeded(requestCode: Int, vararg permissions: String, fragment: CvFragment?): Boolean {
        // This is true if at least one permission is missing. In that case the whole array is
        // requested, including permissions that are already granted.
        var isAnyPermissionNeedToBeRequested = (permissions.any { permission -> !hasPermission(permission) })
        if (isAnyPermissionNeedToBeRequested) {
            isNeedToReAttachScreen = false // Contract (system pop-up) can be opened because of the requested permission so this result also handled as unneccessary reattach
            try {
                // Request through the fragment when one is given
                fragment?.requestPermissions(permissions, requestCode) ?: ActivityCompat.requestPermissions(this, permissions, requestCode)
            } catch (e: SecurityException) {
                // A SecurityException is only logged, and the method still returns true.
                CvLogger.log("You need to declare user permission in AndroidManifest!")
            }
            return true
        }
        // An empty permissions array also returns false, because any on an empty array is false.
        return false
    }

    override fun hasPermission(permission: String): Boolean {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
    }

    override fun vibrate(millisecond: Long) {
        try {
            // The cast allows a missing service to pass through as null. A failure to vibrate,
            // such as a permission error, is caught and logged.
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            vibrator?.let {
                it.vibrate(millisecond)
            }
        } catch (e: Exception) {
            CvLogger.log("Vibrating needs user permission: <uses-permission android:name=\"android.permission.VIBRATE\" />")
        }
    }

    override fun getLanguageString(resourceId: Int): String {
        // The string is resolved through the application context, not through this activity's
        // context.
        return applicationContext.getString(resourceId)
    }

    override fun sendLogs(logFile: File) {
        try {
            // The file is shared as a content URI whose authority is CvApplication.appId plus
            // ".fileprovider", with read permission granted to the receiving app.
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(
                        Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(this@CvActivity, CvApplication.appId + ".fileprovider", logFile)
                )
            }.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(sendIntent, "Send logs"))
        } catch (e: Throwable) {
            e.printStackTrace()
            CvLogger.log("Send logs requirements: A file provider in manifest with '.fileprovider' authory, storage permissions")
            // Any Throwable is caught, including a failure to build the file provider URI. The
            // user sees a toast and no exception leaves the method.
            showToastMessage("Cannot send log files, exception: $e")
        }
    }

    /**
     * The view tree is walked depth-first. The first matching branch wins, so the library's own
     * component types are checked before the platform EditText types, and input views are not
     * searched for children.
     */
    override fun clearFocusOnAllInputField(parentLayout: ViewGroup) {
        for (i in 0 until parentLayout.childCount) {
            val child = parentLayout.getChildAt(i)
            when (child) {
                is CvEditText -> ViewHelper.hideKeyboardOn(child)
                is CvAutoComplete -> {
                    ViewHelper.hideKeyboardOn(child)
                    child.hideSuggestionList()
                }
                is AutoCompleteTextView -> ViewHelper.hideKeyboardOn(child)
                is EditText -> ViewHelper.hideKeyboardOn(child)
                is ViewGroup -> clearFocusOnAllInputField(child)
            }
        }
    }
    //endregion

    //region Message related UI
    private fun initSnackbar(lengthInMs: Int? = null) {
        // The duration maps as follows: null becomes LENGTH_LONG, 0 becomes LENGTH_INDEFINITE, and
        // any other value is passed on as milliseconds. For example, 3000 shows the snackbar for
        // three seconds.
        val lengthInMsToSet = when(lengthInMs) {
            null -> Snackbar.LENGTH_LONG
            0 -> Snackbar.LENGTH_INDEFINITE
            else -> lengthInMs
        }
        val currentView: View = window.decorView
        // The snackbar starts with empty text and takes its bottom padding from the system
        // navigation bar height, so the message sits above that bar.
        snackBar = Snackbar.make(currentView.rootView, "", lengthInMsToSet)
        snackBar!!.view.setPadding(
                snackBar!!.view.paddingLeft,
                snackBar!!.view.paddingTop,
                snackBar!!.view.paddingRight,
                ViewHelper.getSystemNavigationBarHeight(this))
        val textView: TextView = snackBar!!.view.findViewById(R.id.snackbar_text)
        // The text is allowed to wrap to five lines instead of the usual one or two.
        textView.maxLines = 5
    }

    override fun showMessage(message: String, isIndefinite: Boolean, backgroundColor: Int?, messageColor: Int?, buttonColor: Int?, duration: Int?): Snackbar? {
        // The duration is only applied the first time. For example, a first showMessage("a")
        // creates a LENGTH_LONG snackbar, and a later call with isIndefinite=true reuses it and
        // stays LENGTH_LONG.
        if (snackBar == null) {
            initSnackbar(if (isIndefinite) 0 else duration)
        }

        snackBar!!.setText(message)
        // The OK action dismisses the same shared snackbar instance.
        snackBar!!.setAction(android.R.string.ok) {
            snackBar!!.dismiss()
        }

        // Colors are applied only when given. Because the snackbar is reused, a color set earlier
        // stays in effect on later calls that pass null.
        buttonColor?.let {
            snackBar!!.setActionTextColor(ContextCompat.getColor(this, it))
        }

        backgroundColor?.let {
            snackBar!!.view.setBackgroundColor(ContextCompat.getColor(this, it))
        }

        messageColor?.let {
            val textView: TextView = snackBar!!.view.findViewById(R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(this, it))
        }

        snackBar!!.show()
        return snackBar
    }

    override fun showToastMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The returned dialog is not shown. With a customLayout it is a plain titleless Dialog and the
     * title, message and chooser are ignored. Otherwise it is an AlertDialog.
     */
    override fun buildDialog(customLayout: Int?, title: String?, message: CharSequence?, chooserDialog: Pair<(which: Int) -> Unit, ArrayList<String>>?, widthPercent: Double?, isCancelable: Boolean, reAttachScreen: Boolean, showKeyboardOnDialogShow: Boolean): Dialog {
        val dialog: Dialog
        if (customLayout != null) {
            dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(customLayout)
            if (showKeyboardOnDialogShow) {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        } else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)

            chooserDialog?.let {
                // When an item is tapped, the callback receives the item's index, the reattach
                // flag is set to true and the dialog is dismissed.
                builder.setItems(it.second.toTypedArray<CharSequence>()) { dialog, which ->
                    it.first.invoke(which)
                    isNeedToReAttachScreen = true
                    dialog.dismiss()
                }
            }
            dialog = builder.create()

            title?.let {
                dialog.setTitle(it)
            }
            message?.let {
                dialog.setMessage(it)
            }
        }

        widthPercent?.let {
            val layoutParams = WindowManager.LayoutParams().apply {
                copyFrom(dialog.window!!.attributes)
                // The width is a fraction of the screen width. For example, 0.8 on a 1080 px wide
                // screen gives 864 px, and the height wraps the content.
                width = (ViewHelper.getScreenWidth(this@CvActivity) * it).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            dialog.window?.attributes = layoutParams

        }

        dialog.setCancelable(isCancelable)
        // Canceling or dismissing the dialog sets the flag back to true, while the assignment
        // below holds reAttachScreen for as long as the dialog is open.
        dialog.setOnCancelListener {
            isNeedToReAttachScreen = true
        }
        dialog.setOnDismissListener {
            isNeedToReAttachScreen = true
        }
        isNeedToReAttachScreen = reAttachScreen

        return dialog
    }

    override fun showOkDialog(title: String?, message: String?, okButtonText: String?, isCancelable: Boolean, listener: OnOkClickedListener?) {
        // The AlertDialog cast holds only when buildDialog takes its AlertDialog branch, which
        // happens when customLayout is null.
        val builder = buildDialog(isCancelable = isCancelable) as AlertDialog

        title?.let {
            builder.setTitle(it)
        }

        message?.let {
            builder.setMessage(it)
        }

        // When no okButtonText is given, the button shows the literal text "OK".
        val buttonText = okButtonText ?: "OK"
        builder.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, DialogInterface.OnClickListener { _, _ ->
            listener?.onOkClicked()
        })
        builder.show()
    }

    override fun buildDefaultDatePickerDialog(defaultDate: Calendar, maxDate: Calendar?, minDate: Calendar?, showTimePicker: Boolean, dialogThemeId: Int, listener: OnDateSelectedListener): DatePickerDialog {
        // The chosen day keeps defaultDate's hour and minute. If showTimePicker is true, a time
        // picker seeded from defaultDate then opens before the listener is called.
        val datePickerDialog = DatePickerDialog(
            this,
            dialogThemeId,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val selectedDate = Calendar.getInstance()
                // A new Calendar with the chosen date, as used here, keeps the current seconds and
                // milliseconds. The month is zero-based, as the DatePicker reports it.
                selectedDate.set(year, month, dayOfMonth, defaultDate.get(Calendar.HOUR_OF_DAY), defaultDate.get(Calendar.MINUTE))
                if (showTimePicker) {
                    TimePickerDialog(
                        this,
                        dialogThemeId,
                        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                            selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            selectedDate.set(Calendar.MINUTE, minute)
                            // Keep the selected time inside the allowed range
                            if (maxDate != null && selectedDate.after(maxDate)) {
                                // maxDate is checked before minDate. For example, if maxDate is
                                // 10:00 on the chosen day and the user picks 12:30, the result
                                // becomes exactly 10:00.
                                selectedDate.timeInMillis = maxDate.timeInMillis
                            }
                            if (minDate != null && selectedDate.before(minDate)) {
                                selectedDate.timeInMillis = minDate.timeInMillis
                            }
                            listener.onDateSelected(selectedDate)
                        },
                        defaultDate.get(Calendar.HOUR_OF_DAY),
                        defaultDate.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(this)
                    ).show()
                } else {
                    // Without the time picker, the result is passed on directly with no clamping
                    // step in this code.
                    listener.onDateSelected(selectedDate)
                }
            },
            defaultDate.get(Calendar.YEAR),
            defaultDate.get(Calendar.MONTH),
            defaultDate.get(Calendar.DAY_OF_MONTH)
        )

        maxDate?.let {
            // These limits restrict only the days the date picker offers.
            datePickerDialog.datePicker.maxDate = it.timeInMillis
        }

        minDate?.let {
            datePickerDialog.datePicker.minDate = it.timeInMillis
        }
        return datePickerDialog
    }

    override fun buildDefaultTimePickerDialog(defaultTime: Calendar, dialogThemeId: Int, listener: OnDateSelectedListener): TimePickerDialog {
        return TimePickerDialog(
            this,
            dialogThemeId,
            TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                val selectedTime = Calendar.getInstance()
                // Only the hour and minute come from the picker. The date and seconds are taken
                // from now, not from defaultTime.
                selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedTime.set(Calendar.MINUTE, minute)
                listener.onDateSelected(selectedTime)
            },
            defaultTime.get(Calendar.HOUR_OF_DAY),
            defaultTime.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(this)
        )
    }

    override fun showDeprecatedVersionDialog() {
        try {
            // Any loader is hidden first so it does not cover the dialog, and the dialog is shown
            // only if it is not already visible.
            hideLoader()
            if (!this.deprecatedVersionDialogLayer.isShowing) {
                this.deprecatedVersionDialogLayer.show()
            }
        } catch (e: UninitializedPropertyAccessException) {
            // If initDeprecatedVersionDialog was never called, accessing the lateinit field
            // throws, and that is caught and logged here.
            CvLogger.log("You have to call initDeprecatedVersionDialog() in BaseActivity's onCreate!")
        }
    }
    //endregion
    //endregion

    //region Helper functions
    protected fun initDeprecatedVersionDialog(title: String, message: String, buttonText: String, packageName: String, isAppInDebugMode: Boolean) {
        // This must run before showDeprecatedVersionDialog, because that method relies on this
        // field being set.
        deprecatedVersionDialogLayer = DeprecatedVersionDialog(this, title, message, buttonText, packageName, isAppInDebugMode)
    }
    //endregion

    //region Companion constants and interfaces
    interface OnOkClickedListener {
        /**
         * This is called when the positive button of the dialog built by showOkDialog is tapped.
         */
        fun onOkClicked()
    }

    interface OnDateSelectedListener {
        /**
         * This receives the final Calendar from either picker builder, after any clamping.
         */
        fun onDateSelected(date: Calendar)
    }

    companion object {
        /**
         * These are intent extra keys read when the activity is created or receives a new intent.
         * For example, navigate(X, MESSAGE_TO_SHOW_IN_SNACKBAR to "Saved") makes X show "Saved" in
         * a snackbar.
         */
        const val MESSAGE_TO_SHOW_IN_DIALOG = "MESSAGE_TO_SHOW_IN_DIALOG"
        const val MESSAGE_TO_SHOW_IN_SNACKBAR = "MESSAGE_TO_SHOW_IN_SNACKBAR"
    }
    //endregion

}
