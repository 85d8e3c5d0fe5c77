/*
 * Drives the reminder screens, the alarms they schedule, boot handling and incoming push messages
 * through the app's UI and Robolectric shadows. Screen helpers fill a reminder's fields and save
 * it. alarms() then reads the AlarmManager shadow, keyed by the category on each alarm's intent,
 * so tests can compare trigger times and extras. After firing an alarm or sending a notification
 * intent, tests follow or idle the main looper so the receivers run before the next assertion.
 * Dates come from at(), which clears seconds and milliseconds so they compare equal to stored
 * trigger times; formatting comes from IDateHelper, which the class implements.
 */
package hu.calreno.dkp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.RemoteMessage
import hu.calreno.dkp.model.ExaminationReminderModel
import hu.calreno.dkp.model.InsulinReminderModel
import hu.calreno.dkp.model.PillReminderModel
import hu.calreno.dkp.model.RecipeReminderModel
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import hu.calreno.dkp.presentation.settings.SettingsActivity
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import hu.calreno.dkp.stub.PushNotificaionReadResponse
import hu.calreno.dkp.stub.ServiceResponse
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.alarm.AlarmRepeat
import hu.calreno.dkp.util.alarm.BootReceiver
import hu.calreno.dkp.util.alarm.ReminderCategory
import hu.calreno.dkp.util.alarm.ReminderHelper
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The reminder screens, alarms going off, device boot and push messages. */
class ReminderPushTest : AppTest(), IDateHelper {
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun s(id: Int) = app.getString(id)

    /** The alarms set, by reminder category: the time and the intent the receiver gets. */
    private fun alarms() = alarmManager.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.categories.first() to it }
    /**
     * Today shifted by days, at hour:minute, with seconds and milliseconds cleared: at(-1, 9, 0)
     * is yesterday at 9:00 and at(40, 9, 0) is 40 days ahead.
     */
    private fun at(days: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time
    private fun openReminder(item: String) = openFromMenu(s(R.string.menu_item_group_reminders), item)
    private fun field(id: Int) = current.findViewById<BaseInputFieldView>(id)
    /**
     * Opens the field's list through its click area and picks the item by its text.
     */
    private fun pick(id: Int, item: String) {
        field(id).findViewById<View>(R.id.inputFieldClickArea).performClick()
        choose(item)
    }
    /**
     * zip pairs the first text with editText and the second with editText2; a single text fills
     * only the first box, and texts past two are dropped.
     */
    private fun type(id: Int, vararg texts: String) =
        listOf(R.id.editText, R.id.editText2).zip(texts).forEach { (e, t) -> field(id).findViewById<EditText>(e).setText(t) }
    /**
     * Clicking flips the switch, so on a reminder that is already active it turns it off.
     */
    private fun toggleActive() = current.findViewById<View>(R.id.srvReminderActive).findViewById<View>(R.id.clickArea).performClick()
    private fun done() = click(R.id.ivHeaderIconDone)

    /** The prescription reminder: active, monthly, titled, 40 days ahead at 9:00. */
    private fun setMonthlyRecipeReminder() {
        openReminder(s(R.string.menu_item_reminder_recipe))
        toggleActive()
        // Title and message are set on the fields directly, not typed.
        field(R.id.irvRemindTitle).text = "Recept"
        field(R.id.irvRemindMessage).text = "Kérje ki a receptet"
        pick(R.id.irvRemindBefore, s(R.string.reminder_once_a_month))
        field(R.id.irvRemindTime).text = at(40, 9, 0).formatYearMonthDateHourMinute(app)
        done()
    }

    @Test
    fun reminderScreensSetAlarmsAndShowTheSavedReminder() {
        loginAsNewUser()
        openReminder(s(R.string.menu_item_reminder_pill))
        toggleActive()
        // Twice a day takes two times, one per box, which gives PILL_FIRST and PILL_SECOND.
        pick(R.id.irvFrequency, s(R.string.reminder_twice_a_day))
        type(R.id.irvRemindTime, at(0, 8, 15).formatHourMinute(app), at(0, 20, 45).formatHourMinute(app))
        done()
        openReminder(s(R.string.menu_item_reminder_insulin))
        toggleActive()
        pick(R.id.irvFrequency, s(R.string.reminder_once_a_week))
        type(R.id.irvRemindTime, at(2, 10, 30).formatYearMonthDateHourMinute(app))
        done()
        setMonthlyRecipeReminder()
        openReminder(s(R.string.menu_item_reminder_examination))
        toggleActive()
        // A 14-day lead on an examination 20 days ahead adds a second alarm at day 20 − 14 = 6.
        pick(R.id.irvRemindBefore, "14 nappal előtte")
        field(R.id.irvRemindTime).text = at(20, 9, 0).formatYearMonthDateHourMinute(app)
        done()

        val alarms = alarms()
        // Weekly and monthly reminders give one alarm each, while the examination gets
        // EXAMINATION_SECOND besides the alarm at its own time.
        assertEquals(mapOf("PILL_FIRST" to at(0, 8, 15), "PILL_SECOND" to at(0, 20, 45), "INSULIN_FIRST" to at(2, 10, 30),
            "RECIPE" to at(40, 9, 0), "EXAMINATION_FIRST" to at(20, 9, 0), "EXAMINATION_SECOND" to at(6, 9, 0)),
            alarms.mapValues { Date(it.value.triggerAtTime) })
        // The receiver's intent carries the title, the message and the repeat name, keyed by the
        // enum's full class name.
        val recipe = shadowOf(alarms.getValue("RECIPE").operation).savedIntent
        assertEquals(listOf("Recept", "Kérje ki a receptet", "MONTHLY"),
            listOf(recipe.getStringExtra("ALARM_TITLE"), recipe.getStringExtra("ALARM_MESSAGE"), recipe.getStringExtra("hu.calreno.dkp.util.alarm.AlarmRepeat")))
        // Reopening shows what was saved: the state, the frequency and the second time.
        openReminder(s(R.string.menu_item_reminder_pill))
        assertTrue(shownTexts().containsAll(listOf(s(R.string.reminder_active), s(R.string.reminder_twice_a_day), at(0, 20, 45).formatHourMinute(app))))
        pressBack()
        openReminder(s(R.string.menu_item_reminder_recipe))
        assertTrue(shownTexts().containsAll(listOf("Recept", "Kérje ki a receptet", s(R.string.reminder_once_a_month), at(40, 9, 0).formatYearMonthDateHourMinute(app))))
    }

    @Test
    fun missingChoiceOrPastTimeShowsTheMessageAndSwitchingOffCancels() {
        loginAsNewUser()
        openReminder(s(R.string.menu_item_reminder_pill))
        // Saving an untouched pill reminder fails on the missing frequency.
        done()
        assertTrue(shownTexts().contains(s(R.string.error_frequency_required)))
        pressBack()
        openReminder(s(R.string.menu_item_reminder_recipe))
        toggleActive()
        // A recipe reminder without title and message fails as well.
        pick(R.id.irvRemindBefore, s(R.string.reminder_once_a_month))
        done()
        assertTrue(shownTexts().contains(s(R.string.error_remind_title_and_message_required)))
        pressBack()
        openReminder(s(R.string.menu_item_reminder_examination))
        toggleActive()
        pick(R.id.irvRemindBefore, s(R.string.remind_at_event))
        // A time yesterday is rejected as past.
        field(R.id.irvRemindTime).text = at(-1, 9, 0).formatYearMonthDateHourMinute(app)
        done()
        assertTrue(shownTexts().contains(s(R.string.error_remind_time_past)))
        pressBack()
        // None of the three failed saves set an alarm.
        assertTrue(alarms().isEmpty())

        openReminder(s(R.string.menu_item_reminder_insulin))
        toggleActive()
        pick(R.id.irvFrequency, s(R.string.reminder_once_a_week))
        type(R.id.irvRemindTime, at(1, 9, 0).formatYearMonthDateHourMinute(app))
        done()
        assertEquals(setOf("INSULIN_FIRST"), alarms().keys)
        openReminder(s(R.string.menu_item_reminder_insulin))
        // The reminder is active, so this click switches it off.
        toggleActive()
        // switched off once its time has passed
        type(R.id.irvRemindTime, at(-1, 9, 0).formatYearMonthDateHourMinute(app))
        done()
        assertTrue(alarms().isEmpty())
        openReminder(s(R.string.menu_item_reminder_insulin))
        // The switched-off reminder still shows its frequency and the past time it was given.
        assertTrue(shownTexts().containsAll(listOf(s(R.string.reminder_inactive), s(R.string.reminder_once_a_week), at(-1, 9, 0).formatYearMonthDateHourMinute(app))))
        pressBack()
        // a one-off pill reminder shows its own date again too
        openReminder(s(R.string.menu_item_reminder_pill))
        // Without toggleActive the reminder stays inactive; this part only checks that the one-off
        // date is shown again.
        pick(R.id.irvFrequency, s(R.string.reminder_do_not_repeat))
        type(R.id.irvRemindTime, at(3, 18, 0).formatYearMonthDateHourMinute(app))
        done()
        openReminder(s(R.string.menu_item_reminder_pill))
        assertTrue(shownTexts().contains(at(3, 18, 0).formatYearMonthDateHourMinute(app)))
    }

    @Test
    fun alarmShowsPopupOrNotificationSetsTheNextOneAndRemindsLater() {
        loginAsNewUser()
        setMonthlyRecipeReminder()

        // With the app in front, the alarm shows a popup with the reminder's title and message.
        setAppInFront(true)
        alarmManager.fireAlarm(alarms().getValue("RECIPE"))
        follow()
        assertTrue(shownTexts().containsAll(listOf("Recept", "Kérje ki a receptet")))
        val next = alarms().getValue("RECIPE")
        // The monthly alarm is set again one calendar month after its own time, here day 40 plus a
        // month, and it keeps its title.
        assertEquals(Calendar.getInstance().apply { time = at(40, 9, 0); add(Calendar.MONTH, 1) }.time, Date(next.triggerAtTime))
        assertEquals("Recept", shadowOf(next.operation).savedIntent.getStringExtra("ALARM_TITLE"))
        // Remind later with ten minutes replaces the RECIPE alarm.
        choose(s(R.string.remind_later))
        choose(s(R.string.remind_after_ten_minutes))
        val later = alarms().getValue("RECIPE")
        // Compared in whole minutes since the epoch: the current minute plus 10 must equal the
        // trigger's minute.
        assertEquals(System.currentTimeMillis() / 60_000 + 10, later.triggerAtTime / 60_000)

        setAppInFront(false)
        // In the background the same alarm becomes a notification, and idling the main looper lets
        // the receiver post it.
        alarmManager.fireAlarm(later)
        shadowOf(Looper.getMainLooper()).idle()
        val notification = notifications.single()
        assertEquals(listOf("Recept", "Kérje ki a receptet"), listOf(shadowOf(notification).contentTitle.toString(), shadowOf(notification).contentText.toString()))
        // After the snoozed alarm fires, no alarm is left, whereas the monthly one had set its
        // successor.
        assertTrue(alarms().isEmpty())
        assertEquals(s(R.string.remind_later), notification.actions.single().title)
        // The notification's only action leads to the remind-later choice, where thirty minutes
        // sets RECIPE again.
        notification.actions.single().actionIntent.send()
        follow()
        choose(s(R.string.remind_after_thirty_minutes))
        assertEquals(System.currentTimeMillis() / 60_000 + 30, alarms().getValue("RECIPE").triggerAtTime / 60_000)
    }

    @Test
    fun repeatingAlarmsStepOverTheYearEndAndShortMonths() {
        // Sets the alarm, fires it, idles the main looper so the receiver schedules the next one,
        // and returns that next trigger time.
        fun next(date: Date, category: ReminderCategory, repeat: AlarmRepeat): Date {
            ReminderHelper.setAlarm(app, date, category, repeat, "Emlékeztető")
            alarmManager.fireAlarm(alarms().getValue(category.name))
            shadowOf(Looper.getMainLooper()).idle()
            return Date(alarms().getValue(category.name).triggerAtTime)
        }
        // GregorianCalendar months start at zero, hence the Calendar constants; every date is at
        // 9:00.
        fun day(year: Int, month: Int, day: Int) = GregorianCalendar(year, month, day, 9, 0).time
        // 30 December 2025 lies in the first week of 2026.
        assertEquals(day(2026, Calendar.JANUARY, 6), next(day(2025, Calendar.DECEMBER, 30), ReminderCategory.INSULIN_FIRST, AlarmRepeat.WEEKLY))
        // Monthly from the 31st is held to the last day of a 28-day February instead of spilling
        // into March.
        assertEquals(day(2025, Calendar.FEBRUARY, 28), next(day(2025, Calendar.JANUARY, 31), ReminderCategory.RECIPE, AlarmRepeat.MONTHLY))
    }

    @Test
    fun bootSetsActiveRemindersAgainOnly() {
        loginAsNewUser()
        openReminder(s(R.string.menu_item_reminder_pill))
        toggleActive()
        pick(R.id.irvFrequency, s(R.string.reminder_once_a_day))
        type(R.id.irvRemindTime, at(0, 7, 0).formatHourMinute(app))
        done()
        openReminder(s(R.string.menu_item_reminder_insulin))
        // No toggleActive here, so the insulin reminder is saved inactive and sets no alarm.
        pick(R.id.irvFrequency, s(R.string.reminder_once_a_day))
        done()
        val before = alarms().mapValues { it.value.triggerAtTime }
        assertEquals(setOf("PILL_FIRST"), before.keys)

        // A reboot drops every alarm; Android hands BOOT_COMPLETED to the receiver only while it is enabled.
        alarmManager.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
        val boot = ComponentName(app, BootReceiver::class.java)
        // Checks the enabled state, then sends the broadcast straight to the receiver's component.
        assertTrue(app.packageManager.getComponentEnabledSetting(boot) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot))
        shadowOf(Looper.getMainLooper()).idle()
        // Only the active pill alarm comes back, at its earlier trigger time.
        assertEquals(before, alarms().mapValues { it.value.triggerAtTime })
    }

    @Test
    @Config(shadows = [AccountTest.FirebaseTokenStandIn::class])
    fun pushShowsNotificationOrPopupOpensItsScreenAndSendsTheReadReceipt() {
        loginAsNewUser()
        // Builds and creates the messaging service so that onMessageReceived can be called
        // directly.
        val service = Robolectric.buildService(DkpFirebaseMessagingService::class.java).create().get()
        // Each push carries the app's sender id, a message id made from the data, the data string
        // and the text. In data, the part after the semicolon is the id that read receipts report,
        // as ext-3 shows below.
        fun push(data: String, message: String) = service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", app.getString(R.string.gcm_defaultSenderId)); putString("google.message_id", "0:$data")
            putString("data", data); putString("message", message)
        }))

        setAppInFront(true)
        // With the app in front, a news push shows as a popup with the push title and its text.
        push("news;ext-1", "Új hírek")
        follow()
        assertTrue(shownTexts().containsAll(listOf(s(R.string.push_notification_title), "Új hírek")))

        // The app is still in front, yet this push is found among the posted notifications.
        push("web/example.org%2Fakcio;ext-2", "Akció")
        // first() throws if no posted notification has this text.
        fun notification(text: String) = notifications.first { shadowOf(it).contentText.toString() == text }
        notification("Akció").contentIntent.send()
        follow()
        // The web path is URL-decoded, with %2F becoming a slash, and opened outside the app with
        // an http scheme.
        assertEquals("http://example.org/akcio", sentOut.last().data.toString())
        push("menu/settings;ext-3", "Új beállítások")
        notification("Új beállítások").contentIntent.send()
        // A menu/settings push opens the settings screen.
        assertEquals(SettingsActivity::class.java, follow().javaClass)
        // Only ext-3 has a receipt at this point, sent with the registered push token.
        assertEquals(listOf("ext-3" to AccountTest.PUSH_TOKEN), backend.readReceipts().map { it.id to it.pushToken })
        // the stand-in's reply also reads as the ServiceResponse it is
        assertTrue(KoinContextHandler.get().get<ObjectMapper>().readValue("{\"\$type\":\"PushNotificaionReadResponse\"}", ServiceResponse::class.java) is PushNotificaionReadResponse)
    }

    @Test
    fun remindersEqualNeitherNullNorAnotherKind() {
        val kinds = listOf(ExaminationReminderModel(), InsulinReminderModel(), PillReminderModel(), RecipeReminderModel())
        // Every pair is checked, null included: equals holds only for the very same instance, and
        // the message names the pair.
        for (a in kinds) for (b in kinds + null) assertEquals("$a == $b", a === b, a.equals(b))
    }
}
