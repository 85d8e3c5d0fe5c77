/*
 * Receives Firebase data messages, splits the "data" field into a payload and an external message
 * id, and either passes the push to the running app as a popup event on the event bus or posts a
 * system notification. The companion object builds the notification and its tap intent. Web
 * payloads open a decoded URL, menu payloads route SplashActivity to a screen tag, and any other
 * payload carries the whole PushDetail. Reminder types get an extra action whose intent is marked
 * REMIND_LATER. On Android O and later a channel is created before the notification is posted.
 */
package hu.calreno.dkp.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.PushType
import hu.calreno.dkp.events.EventShowPushInPopup
import hu.calreno.dkp.presentation.splash.SplashActivity

import java.io.Serializable
import java.net.URLDecoder
import java.util.Date

import org.koin.core.KoinComponent
import org.koin.core.inject

class DkpFirebaseMessagingService() : FirebaseMessagingService(), KoinComponent {
    private val eventBus : EventBus by inject()
    private val MESSAGE = "message"
    private val DATA = "data"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message without a "data" key is dropped here, so the later `!!` on "data" cannot fail,
        // but "message" must also be present.
        remoteMessage.data[DATA] ?: return
        // Normál push esetén
        val details = PushDetail()
        // The field is expected as "payload;externalId", e.g. "menu/recipes;42" gives data
        // "menu/recipes" and external id "42"; without a semicolon, reading index 1 throws.
        val data = remoteMessage.data[DATA]!!.split(";")
        details.data = data[0]
        val externalMessageId = data[1]
        details.message = remoteMessage.data[MESSAGE]!!
        createNotificationAndNotify(
            applicationContext,
            details,
            createNotificationId(),
            eventBus,
            externalMessageId
        )
    }

    /**
     * Serializable so the whole object can travel as the PUSH_DETAIL intent extra and inside the
     * popup event.
     */
    class PushDetail : Serializable {
        var pushType: PushType? = null
        var message: String? = ""
        var title: String? = ""
        var data: String? = ""
        /**
         * Overwritten with the real id by createNotificationAndNotify before the detail is posted
         * or wrapped in an intent.
         */
        var notificationId: Int? = -1
    }

    companion object {
        /**
         * One channel id is shared by every notification, so reminder and ordinary pushes all land
         * on the same channel.
         */
        private var NOTIFICATION_CHANNEL_ID = "10010"
        private var NOTIFICATION_CHANNEL_NAME = "DKP_NOTIFICATION"
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        const val PUSH_TAG = "PUSH_TAG"
        const val PUSH_DETAIL = "PUSH_DETAIL"

        /**
         * Yields 0 to 99, e.g. a random value of 0.537 gives 53; posting under an id already in
         * use replaces the notification shown with it.
         */
        fun createNotificationId(): Int {
            return (Math.random() * 100).toInt()
        }

        fun createNotificationAndNotify(
            applicationContext: Context,
            pushDetails: PushDetail,
            notificationId: Int,
            eventBus: EventBus,
            externalId: String? = null
        ) {
            pushDetails.notificationId = notificationId

            // Only plain pushes go to the in-app popup while the app runs; web and menu pushes
            // always reach the notification tray.
            if(ViewHelper.isAppRunning(applicationContext) && !isWebPush(pushDetails) && !isMenuItemPush(pushDetails)) {
                eventBus.post(EventShowPushInPopup(pushDetails))
                return
            }

            //Push Notification létrehozása

            val pattern = longArrayOf(300, 300, 300, 300)
            // Seconds since the epoch plus 1 to 1000, e.g. 1,700,000,000 s + 500 = 1,700,000,500,
            // so each notification's PendingIntent gets its own request code and
            // FLAG_CANCEL_CURRENT does not cancel an earlier one.
            val reqCode = (Date().time / 1000 % Int.MAX_VALUE).toInt() + (1..1000).random()
            val intent =
                createPendingIntent(reqCode, applicationContext, pushDetails, externalId)


            val builder = NotificationCompat.Builder(applicationContext).apply {
                setSmallIcon(R.drawable.ic_push_icon)
                    .setStyle(NotificationCompat.BigTextStyle())
                    .setContentIntent(intent)
                    .setWhen(Date().time)
                    .setVibrate(pattern)
                    .setContentText(pushDetails.message)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }

            // The path from onMessageReceived leaves the title empty, so such notifications show
            // no title.
            if(!pushDetails.title.isNullOrBlank()) {
                builder.setContentTitle(pushDetails.title)
            }

            var notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Az emlékeztető típusú értesítés esetén beállítjuk az EMLÉKEZTESS KÉSÖBB gombot
            val isReminderPush = isReminderPush(pushDetails)
            if(isReminderPush) {
                val remindLaterTxt = applicationContext.getString(R.string.remind_later)
                // The content intent was already built with the original type, so only the action
                // intent below sees REMIND_LATER; it uses reqCode + 1 to stay distinct from the
                // content intent.
                pushDetails.pushType = PushType.REMIND_LATER

                val pendingIntent = createPendingIntent(reqCode + 1, applicationContext, pushDetails)
                val action = NotificationCompat.Action(
                    R.drawable.ic_reminders_blue,
                    remindLaterTxt,
                    pendingIntent
                )

                builder.addAction(action)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance =
                    if(isReminderPush) {
                        // Reminder pushes are raised to high importance so they can show as
                        // heads-up; all others use the default level.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW
                    } else {
                        NotificationManager.IMPORTANCE_DEFAULT
                    }

                val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    importance
                )

                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.argb(1, 45, 173, 223)
                notificationChannel.enableLights(true)
                notificationChannel.shouldShowLights()
                notificationChannel.enableVibration(true)
                notificationChannel.vibrationPattern = pattern
                notificationChannel.enableVibration(true)

                // Must match the channel id created below, or the notification is not shown on O
                // and later.
                builder.setChannelId(NOTIFICATION_CHANNEL_ID)

                notificationManager.createNotificationChannel(notificationChannel)
            }

            notificationManager.notify(notificationId, builder.build())
        }

        /**
         * True for the four reminder push types; a null pushType is not a reminder.
         */
        fun isReminderPush(pushDetails: PushDetail) =
            pushDetails.pushType == PushType.REMINDER_PILL ||
                    pushDetails.pushType == PushType.REMINDER_RECIPE ||
                    pushDetails.pushType == PushType.REMINDER_EXAMINATION ||
                    pushDetails.pushType == PushType.REMINDER_INSULIN


        fun createPendingIntent(reqCode: Int, context: Context, pushDetails: PushDetail, externalId: String? = null): PendingIntent {
            var intent = Intent(context, SplashActivity::class.java)
            // The raw data is stored under the push type's name as the key.
            intent.putExtra(pushDetails.pushType?.name, pushDetails.data)

            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            if (isWebPush(pushDetails)) {
                var host = URLDecoder.decode(pushDetails.data!!.split("web/")[1])
                if (!host.startsWith("http://") && !host.startsWith("https://")) host = "http://${host}"

                intent = Intent(Intent.ACTION_VIEW, Uri.parse(host))
            } else if(isMenuItemPush(pushDetails)) {
                // Unknown menu ids match no branch, so SplashActivity gets no PUSH_TAG for them.
                val id = pushDetails.data!!.split("menu/")[1]

                when (id) {
                    "curiosities" -> intent.putExtra(PUSH_TAG, PushType.ARTICLES.name)
                    "policy" -> intent.putExtra(PUSH_TAG, PushType.DATA_HANDLING.name)
                    "impressum" -> intent.putExtra(PUSH_TAG, PushType.IMPRESSUM.name)
                    "discounts" -> intent.putExtra(PUSH_TAG, PushType.DISCOUNTS.name)
                    "bloodglucosemeasurement" -> intent.putExtra(PUSH_TAG, PushType.MEASURE.name)
                    "bloodglucosedatagraph" -> intent.putExtra(PUSH_TAG, PushType.GRAPH.name)
                    "recipes" -> intent.putExtra(PUSH_TAG, PushType.RECIPES.name)
                    "reminders" -> intent.putExtra(PUSH_TAG, PushType.REMINDER_LIST.name)
                    "quickhelp" -> intent.putExtra(PUSH_TAG, PushType.QUICK_HELP.name)
                    "settings" -> intent.putExtra(PUSH_TAG, PushType.SETTINGS.name)
                    "bloodglucosedatalist" -> intent.putExtra(PUSH_TAG, PushType.MEASUREMENT_LIST.name)
                }

            } else {
                // Plain pushes carry an empty tag plus the full detail for SplashActivity to read.
                intent
                    .putExtra(PUSH_TAG, "")
                    .putExtra(PUSH_DETAIL, pushDetails)
            }

            if (externalId != null) {
                intent.putExtra("pushExternalId", externalId)
            }

            // FLAG_CANCEL_CURRENT replaces any live PendingIntent with the same request code and
            // an equal intent, which is why callers pass distinct codes.
            return PendingIntent.getActivity(
                context,
                reqCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        /**
         * Both checks need non-null data; a null payload throws here.
         */
        private fun isWebPush(pushDetails: PushDetail) = pushDetails.data!!.startsWith("web/")

        private fun isMenuItemPush(pushDetails: PushDetail) = pushDetails.data!!.startsWith("menu/")
    }
}
