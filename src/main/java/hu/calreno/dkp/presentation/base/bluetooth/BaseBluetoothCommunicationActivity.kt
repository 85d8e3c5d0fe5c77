/*
 * Adds Bluetooth readiness checks and a sliding top banner to the activities that extend it.
 * checkPermissions tests, in order, that an adapter exists, that it is enabled and that location
 * permission is held. It reports to the presenter, when that presenter implements
 * IBaseBluetoothCommunicationPresenter, either that sync permission was not granted or that
 * scanning may start, and onRequestPermissionsResult makes the same decision after the system
 * prompt. initContent attaches the banner once to the root view and parks it above the top edge.
 * showBluetoothNotification slides it in and schedules hideBlueToothNotification, and these
 * methods share the banner, the handler and the showing flag.
 */
package hu.calreno.dkp.presentation.base.bluetooth

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.provider.Settings
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.settings.SettingsActivity

abstract class BaseBluetoothCommunicationActivity : BaseActivity(), IBaseBluetoothCommunicationActivity {

    /**
     * Both durations are in milliseconds and are converted to Long where the animator and the
     * handler take them.
     */
    private val BLUETOOTH_NOTIFICATION_ANIMATE_TIME = 500
    private val BLUETOOTH_NOTIFICATION_VIEW_TIME = 3000

    private var clBluetoothNotification: ConstraintLayout? = null
    private var notificationHandler: Handler? = null
    /**
     * Set when a show animation ends and cleared when a hide animation ends, so a show that
     * finishes while this is still true posts no second auto-hide.
     */
    private var isBluetoothNotificationShowing: Boolean = false

    private val FINE_LOCATION_REQUEST_CODE = 10
    private val ACCESS_COARSE_LOCATION_REQUEST_CODE = 11

    override fun initContent() {
        super.initContent()
        // Runs after super.initContent so that the subclass layout is already in place when the
        // banner is attached to its root child.
        initBluetoothCommunication()
    }

    override fun checkPermissions() {
        val bleAdapter = BluetoothAdapter.getDefaultAdapter()

        // With no adapter the device has no Bluetooth, so the presenter is told with false and no
        // later check runs.
        if (bleAdapter == null) {
            (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.accuChekSyncPermissionNotGranted(false)
            showOkDialog(getLanguageString(R.string.need_bluetooth_adapter_for_communniaction))
            return
        }


        // When the adapter is off, the dialog cannot be cancelled, OK opens the system Bluetooth
        // settings, and Cancel turns the sync switch back off, but only on the settings screen.
        if (!bleAdapter.isEnabled) {
            (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.accuChekSyncPermissionNotGranted(false)

            (buildDialog(message = getLanguageString(R.string.need_to_enable_bluetooth), isCancelable = false) as AlertDialog).run {
                setButton(
                    AlertDialog.BUTTON_POSITIVE, getLanguageString(R.string.ok)
                ) { _, _ ->
                    dismiss()
                    startActivity(Intent().apply { action = Settings.ACTION_BLUETOOTH_SETTINGS })
                }

                setButton(AlertDialog.BUTTON_NEGATIVE, getLanguageString(R.string.cancel)) { _, _ ->
                    if (this@BaseBluetoothCommunicationActivity is SettingsActivity)
                        this@BaseBluetoothCommunicationActivity.findViewById<SwitchRowView>(R.id.srvAccuChekSync).isChecked = false

                    dismiss()
                }

                show()
            }

            return
        }

        // A false return means no request is pending, so scanning starts at once; otherwise the
        // outcome arrives in onRequestPermissionsResult.
        if (!requestPermissionIfNeeded(
                FINE_LOCATION_REQUEST_CODE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.startScanGrantedPermission()
        }

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android delivers empty arrays when a permission request is interrupted, and that case is
        // treated as not granted.
        if (permissions.isEmpty()) {
            (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.accuChekSyncPermissionNotGranted()
            return
        }

        when {
            // Only the first permission name is compared, but any denied entry counts as refusal,
            // so fine granted with coarse denied still reports not granted.
            requestCode == FINE_LOCATION_REQUEST_CODE && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults.contains(
                PackageManager.PERMISSION_DENIED
            ) -> (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.accuChekSyncPermissionNotGranted()
            // Any other request code, or a request where every entry is granted, falls to the else
            // branch and starts scanning.
            requestCode == ACCESS_COARSE_LOCATION_REQUEST_CODE && permissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION && grantResults.contains(
                PackageManager.PERMISSION_DENIED
            ) -> (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.accuChekSyncPermissionNotGranted()
            else -> (getPresenter() as? IBaseBluetoothCommunicationPresenter)?.startScanGrantedPermission()
        }
    }


    override fun showBluetoothNotification(
        title: String,
        onClickListener: (() -> Unit)?
    ) {
        if (clBluetoothNotification == null) {
            CvLogger.log("Bluetooth notification is not initialised (show)")
            return
        }

        clBluetoothNotification!!.findViewById<TextView>(R.id.tvBleNotificationTitle).text = title
        clBluetoothNotification!!.setOnClickListener { onClickListener?.invoke() }

        // y = value * height - height, so with a height of 120 the banner moves from -120, fully
        // above the top, to 0 over 500 ms.
        ValueAnimator.ofFloat(0f, 1f).apply {
            // Height is read once when the animation is built, so a banner that resizes
            // mid-animation still uses the old value.
            val height = clBluetoothNotification!!.height
            addUpdateListener { clBluetoothNotification!!.y = it.animatedValue as Float * height - height }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (isBluetoothNotificationShowing) return

                    // Handler() is bound to the looper of the calling thread, and
                    // hideBlueToothNotification later clears its pending callback.
                    notificationHandler = Handler().apply {
                        postDelayed({ hideBlueToothNotification() }, BLUETOOTH_NOTIFICATION_VIEW_TIME.toLong())
                    }
                    isBluetoothNotificationShowing = true
                }
            })
            duration = BLUETOOTH_NOTIFICATION_ANIMATE_TIME.toLong()
            start()
        }
    }

    protected open fun initBluetoothCommunication() {
        (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)
            .let {
                // If the root child is not a ViewGroup, the banner stays null, and later show and
                // hide calls only log.
                if (it !is ViewGroup) {
                    CvLogger.log("You need to call super.initContent() after setContentView() on each activity what needs to show bluetooth notification")
                    return
                }

                // This guard stops a second banner from being added when initContent runs again.
                if (clBluetoothNotification == null) {
                    clBluetoothNotification =  layoutInflater
                        .inflate(R.layout.component_bluetooth_notification, null, false) as ConstraintLayout

                    it.addView(clBluetoothNotification)

                    clBluetoothNotification!!.layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    // Height is 0 before the first layout pass, so the offset waits for that pass,
                    // and the listener then removes itself so that later layouts do not hide a
                    // banner that is showing.
                    clBluetoothNotification!!.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Keep the notification hidden above the top edge until it is shown
                            clBluetoothNotification!!.y = -clBluetoothNotification!!.height.toFloat()
                            clBluetoothNotification!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
            }
    }

    override fun hideBlueToothNotification() {
        if (clBluetoothNotification == null) {
            CvLogger.log("Bluetooth notification is not initialised (hide)")
            return
        }

        ValueAnimator.ofFloat(1f, 0f).apply {
            // This animation runs the same mapping in reverse, from y = 0 back to -height.
            val maxHeight = clBluetoothNotification!!.height
            addUpdateListener { clBluetoothNotification!!.y = it.animatedValue as Float * maxHeight - maxHeight }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Clears the scheduled auto-hide, so a manual hide is not followed by a second
                    // hide when the timer fires.
                    notificationHandler?.removeCallbacksAndMessages(null)
                    isBluetoothNotificationShowing = false
                }
            })
            duration = BLUETOOTH_NOTIFICATION_ANIMATE_TIME.toLong()
            start()
        }
    }
}
