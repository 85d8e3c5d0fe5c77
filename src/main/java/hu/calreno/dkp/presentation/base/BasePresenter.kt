/*
 * Shared presenter base for the app's screens: it checks the session, confirms logout, imports
 * shared measurement files, turns MobileAppException errors into dialogs, and reacts to logout,
 * auth-finished and push events. Collaborators are injected lazily through Koin delegates, and
 * session state is read from the ClientSession singleton. The onEventMainThread overloads respond
 * mostly by showing dialogs through screen or by navigating with a cleared back stack. Logout,
 * database migration and the after-auth flow run on executor, while dialogs are built and shown
 * directly.
 */
package hu.calreno.dkp.presentation.base

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri

import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog

import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.enums.DeepLinkType
import hu.calreno.dkp.enums.PushType
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.events.EventLogoutSuccess
import hu.calreno.dkp.events.EventShowPushInPopup
import hu.calreno.dkp.exceptions.FailedToImportMeasurements
import hu.calreno.dkp.interactor.IAuthInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.calculator.bmi.BMIActivity
import hu.calreno.dkp.presentation.calculator.findrisk.FindriskActivity
import hu.calreno.dkp.presentation.discount.DiscountActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.news.list.NewsListActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.presentation.recipe.list.RecipeListActivity
import hu.calreno.dkp.presentation.splash.SplashActivity
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import hu.calreno.dkp.stub.ResponseError
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.IFormatter
import hu.calreno.dkp.util.IMeasurementFileShareHelper
import hu.calreno.dkp.util.alarm.AlarmRepeat
import hu.calreno.dkp.util.alarm.ReminderCategory
import hu.calreno.dkp.util.alarm.ReminderHelper

import java.util.Calendar

import org.koin.core.inject

open class BasePresenter : CvPresenter(), IBasePresenter, IDateHelper {
	/**
	 * Resolved by Koin on first access, not when the presenter is constructed.
	 */
	protected val authInteractor : IAuthInteractor by inject()
	protected val preferences : IPreferences by inject()
	protected val formatter : IFormatter by inject()
	protected val jsonHelper : JSONHelper by inject()
	protected val measurementFileShareHelper : IMeasurementFileShareHelper by inject()

	/**
	 * Set true on every NoInternetConnectionException and cleared only by tapping OK on the
	 * no-internet dialog, so repeated failures while it is open add no further dialogs.
	 */
	private var isNoInternetDialogShowing = false

	override fun isGuestMode() : Boolean = ClientSession.isUserGuest

	override val hasSession : Boolean
		get() = ClientSession.hasSession

	/**
	 * Every screen configuration also bumps the visited-activity counter, after the base
	 * configuration has run.
	 */
	override fun configureScreen() {
		super.configureScreen()
		authInteractor.increaseVisitedActivityCount()
	}

	/**
	 * Maps a pending deep link to its target screen, e.g. a BMI link gives BMIActivity; with no
	 * deep link, or a type not listed, it falls back to MenuActivity. The deep link itself is left
	 * in place here.
	 */
	protected fun getScreenToNavigateAfterAuth() : Class<out BaseActivity> {
		authInteractor.arrivedDeeplink?.let {
			return when (it.type) {
				DeepLinkType.ARTICLES, DeepLinkType.ARTICLE_BY_ID -> NewsListActivity::class.java
				DeepLinkType.RECIPES, DeepLinkType.RECIPES_PER_ID -> RecipeListActivity::class.java
				DeepLinkType.BMI -> BMIActivity::class.java
				DeepLinkType.FINDRISK -> FindriskActivity::class.java
				DeepLinkType.DISCOUNTS -> DiscountActivity::class.java
				else -> MenuActivity::class.java
			}
		}

		return MenuActivity::class.java
	}

	/**
	 * Neither a logged-in user nor guest mode means there is no usable session, so the user is
	 * logged out.
	 */
	override fun checkSession() {
		if (ClientSession.user == null && !ClientSession.isUserGuest) {
			authInteractor.logout(true)
		}
	}

	override fun logoutClicked() {
		// The cast requires a non-null screen whose buildDialog returns an AlertDialog; otherwise
		// it throws.
		val alertOk = screen?.buildDialog(null, context.getString(R.string.logout), context.getString(R.string
				.logout_question)) as AlertDialog

		alertOk.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), { _, _ ->
			alertOk.dismiss()
		})
		alertOk.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.capital_yes), { _, _ ->
			executor.execute {
				// Logout runs on the executor, and the dialog is dismissed right away without
				// waiting for it.
				authInteractor.logout()
			}
			alertOk.dismiss()
		})

		alertOk.show()
	}

	@CallSuper
	override fun measurementFileDetected(data : Uri) {
		// Without a screen it returns early, leaving arrivedDataUri set.
		screen ?: return

		CvLogger.log("MEASUREMENT_SHARE: File to import -> $data")

		// Guests cannot import; they are sent to SplashActivity with a cleared back stack instead.
		if (!ClientSession.isUserGuest) {
			try {
				measurementFileShareHelper.readMeasurementFile(data)
				measurementFileShareHelper.showMeasurementShareDialog(screen as BaseActivity, false)
			} catch (exception : FailedToImportMeasurements) {
				CvLogger.log("MEASUREMENT_SHARE: File import failed -> ${exception.technicalMessage}")
				exception.printStackTrace()

				screen?.showOkDialog(exception.getUserMessage())
			}
		} else {
			screen?.navigateWithClearStack(SplashActivity::class.java)
		}

		// Cleared whether the import succeeded, failed or was redirected.
		authInteractor.arrivedDataUri = null
	}

	override fun onEventMainThread(exp : MobileAppException) {
		screen?.hideLoader(true)

		// Example: a user message of {"error":{"userMessage":"X"}} splits to {"userMessage":"X"}},
		// and removeSuffix drops one brace to leave {"userMessage":"X"} for parsing. With no
		// "error" key, index 1 throws and the default text is used.
		var errorMessage : String = if (exp.getUserMessage() == null || exp.getUserMessage()!!.isBlank()) {
			context.getString(R.string.error_default)
		} else {
			try {
				// The response body carries the error object under the "error" key
				val errorJson = exp.getUserMessage()!!.split("\"error\":")[1].removeSuffix("}")
				val error = jsonHelper.convertJSONToObject(errorJson, ResponseError::class.java)

				error?.userMessage ?: context.getString(R.string.error_default)
			} catch (e : Exception) {
				context.getString(R.string.error_default)
			}
		}

		// Checked in order: no internet, then unauthorized, then any other error; inline
		// input-field errors get no dialog here.
		if (exp is NoInternetConnectionException) {
			if (!isNoInternetDialogShowing) {
				// Only these two fault codes show the dialog.
				if (exp.fault == "NO_INTERNET_CONNECTION" || exp.fault == "NO_INTERNET_CONNECTION_REQUEST") {
					screen?.showOkDialog(context.getString(R.string.no_internet_connection), null, null, false,
							object : CvActivity.OnOkClickedListener {
								override fun onOkClicked() {
									isNoInternetDialogShowing = false
								}
							})
				}
			}
			isNoInternetDialogShowing = true
		} else if (exp is UnauthorizedException) {
			// With a session, an unauthorized error opens the logout confirmation rather than
			// logging out at once.
			if (ClientSession.hasSession) {
				logoutClicked()
			} else {
				screen?.showOkDialog(context.getString(R.string.error_title), errorMessage)
			}
		} else if (!exp.isInputFieldInlineError()) {
			// A message mentioning InvalidTokenException is replaced by the session-expired text.
			if (errorMessage.contains("InvalidTokenException")) {
				errorMessage = context.getString(R.string.session_expired)
			}

			screen?.showOkDialog(context.getString(R.string.error_title), errorMessage)
		}
		// The base handler runs last, after any dialog has been shown.
		super.onEventMainThread(exp)
	}

	fun onEventMainThread(event : EventLogoutSuccess) {
		if (event.isSessionExpired) {
			// Both branches open OnboardingActivity with a cleared stack; an expired session also
			// passes the session-expired text under MESSAGE_TO_SHOW_IN_DIALOG.
			screen?.navigateWithClearStack(OnboardingActivity::class.java, false, false, *arrayOf(Pair<String, String>
			("MESSAGE_TO_SHOW_IN_DIALOG", context
					.getString(
					R.string.session_expired))))
		} else {
			screen?.navigateWithClearStack(OnboardingActivity::class.java)
		}
	}

	fun onEventMainThread(event : EventShowPushInPopup) {
		showPushDialog(event.pushDetail)
	}

	/**
	 * A reminder push offers OK or remind later, a REMIND_LATER push goes straight to the time
	 * picker, and anything else gets a plain dialog; vibrate(500) is called in every case.
	 */
	override fun showPushDialog(pushDetail : DkpFirebaseMessagingService.PushDetail) {
		if (DkpFirebaseMessagingService.isReminderPush(pushDetail)) {
			val alertOk = screen?.buildDialog(null, pushDetail.title, pushDetail.message, null, null,
					false) as AlertDialog

			alertOk.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), { _, _ ->
				alertOk.dismiss()
			})
			alertOk.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.remind_later), { _, _ ->
				alertOk.dismiss()
				showRemindLaterDialog(pushDetail)
			})

			alertOk.show()
		} else if (pushDetail.pushType == PushType.REMIND_LATER) {
			showRemindLaterDialog(pushDetail)
		} else {
			screen?.showOkDialog(context.getString(R.string.push_notification_title), pushDetail.message)
		}

		screen?.vibrate(500)
	}

	/**
	 * The list position picks the delay in the order of times. Each choice sets a one-off alarm
	 * and requires pushDetail.data to name a ReminderCategory constant and message to be non-null,
	 * or valueOf or !! throws.
	 */
	private fun showRemindLaterDialog(pushDetail : DkpFirebaseMessagingService.PushDetail) {
		val times : ArrayList<String> = arrayListOf(context.getString(R.string.remind_after_ten_minutes),
				context.getString(R.string.remind_after_thirty_minutes), context.getString(R.string.remind_after_one_hour))

		val alertOk = screen?.buildDialog(null, context.getString(R.string.reminder_later_dialog_title), null, Pair({ position : Int ->
			val cal : Calendar = Calendar.getInstance()

			when (position) {
				0 -> {
					// Calendar is lenient, so overflowing minutes roll over: at 10:55 the minute
					// becomes 65, which is 11:05.
					cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 10)
					ReminderHelper.setAlarm(context, cal.time, ReminderCategory.valueOf(pushDetail.data!!), AlarmRepeat.NO_REPEAT,
							pushDetail.message!!, pushDetail.title)
				}
				1 -> {
					cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 30)
					ReminderHelper.setAlarm(context, cal.time, ReminderCategory.valueOf(pushDetail.data!!), AlarmRepeat.NO_REPEAT,
							pushDetail.message!!, pushDetail.title)
				}
				2 -> {
					// The hour field comes from getCalendarHourKey, and one hour is added to it.
					cal.set(getCalendarHourKey(context), cal.get(getCalendarHourKey(context)) + 1)
					ReminderHelper.setAlarm(context, cal.time, ReminderCategory.valueOf(pushDetail.data!!), AlarmRepeat.NO_REPEAT,
							pushDetail.message!!, pushDetail.title)
				}
			}

			// The originating notification is cancelled after any choice, including a position
			// that scheduled nothing.
			if (pushDetail.notificationId != null) {
				val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
				mNotificationManager.cancel(pushDetail.notificationId!!)
			}
		}, times), null, false) as AlertDialog

		// Cancel sits on the positive button slot and only closes the dialog.
		alertOk.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cancel), { _, _ ->
			alertOk.dismiss()
		})

		alertOk.show()
	}

	open fun onEventMainThread(event : EventAuthFinished) {
		// Runs only after an auth that succeeded and needs no data-handling step.
		if (!event.showDataHandling && event.errorMessage == null) {
			executor.execute {
				authInteractor.migrateOldDatabase()
			}

			// The listener is bound to the activity, so Play services drops it when that activity
			// stops; screen must be a BaseActivity.
			FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(screen as BaseActivity, { task : Task<InstanceIdResult?> ->
				val mToken : String?
				try {
					// Reading result on a failed task throws; that is logged and the listener
					// exits.
					mToken = task.result?.token
				} catch (e : Exception) {
					CvLogger.log("Get push token failed")
					return@addOnCompleteListener
				}

				if (task.isSuccessful && mToken != null) {
					executor.execute {
						// The token is handed to the after-auth flow on the executor.
						authInteractor.startAfterAuthFlow(mToken)
					}
				} else {
					CvLogger.log("Get push token failed")
				}
			})

			// The login is tracked at once, without waiting for the token.
			AnalyticsHelper.trackEvent("user", AnalyticsEventAction.LOGIN, "")
		}
	}
}
