/*
 * Robolectric tests that drive the app by clicks from its first screen. Each test opens with
 * startApp or loginAsNewUser, then moves with openFromMenu, click, pressBack and follow, each
 * returning an Activity whose class the checks compare. Screen content is read through shownTexts
 * and findViewById on current, the newest dialog through ShadowDialog, and outgoing intents
 * through sentOut. Dialog buttons, WebView page loads and link taps are triggered by hand, and
 * follow() is called after them before the screen is read. The Findrisk test changes the backend
 * user and restarts the app before reading the screen again.
 */
package hu.calreno.dkp

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hu.calreno.dkp.presentation.calculator.bmi.BMIActivity
import hu.calreno.dkp.presentation.calculator.findrisk.FindriskActivity
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.presentation.discount.DiscountActivity
import hu.calreno.dkp.presentation.impressum.ImpressumActivity
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphActivity
import hu.calreno.dkp.presentation.measurement.list.MeasurementListActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.news.list.NewsListActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.presentation.quickhelp.QuickHelpActivity
import hu.calreno.dkp.presentation.recipe.list.RecipeListActivity
import hu.calreno.dkp.presentation.reminder.examination.ExaminationReminderActivity
import hu.calreno.dkp.presentation.reminder.insulin.InsulinReminderActivity
import hu.calreno.dkp.presentation.reminder.pill.PillReminderActivity
import hu.calreno.dkp.presentation.reminder.recipe.RecipeReminderActivity
import hu.calreno.dkp.presentation.settings.passwordprotection.PasswordProtectionActivity
import hu.calreno.dkp.presentation.settings.profile.ProfileActivity
import hu.calreno.dkp.util.Globals
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Menu, calculators, quick help, settings hub, guest prompts and the debug log export, from the app's start. */
class ScreensTest : AppTest() {
    private fun str(id: Int) = app.getString(id)
    /**
     * Fails with a cast error when no dialog has been shown or the newest one is not an androidx
     * AlertDialog; which is one of the DialogInterface.BUTTON_ constants.
     */
    private fun dialogButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)
    /**
     * False for both INVISIBLE and GONE; fails when the current screen has no view with that id.
     */
    private fun visible(id: Int) = current.findViewById<View>(id).visibility == View.VISIBLE

    /** From onboarding: "without registration", then the dialog's OK. */
    private fun continueAsGuest(): android.app.Activity {
        clickText(str(R.string.layout_without_register))
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The Activity returned is the guest menu in the tests below, which read its texts right
        // after.
        return follow()
    }

    /**
     * A new user's first menu asks the welcome question, and its negative answer opens a tutorial
     * screen. Back then shows a menu of only seven group titles, every listed item opens its
     * screen and returns to the menu on back, and a later start no longer asks.
     */
    @Test
    fun menuOfAUserShowsTheWelcomeDialogOnceAndOpensEachItem() {
        loginAsNewUser()
        assertTrue(shownTexts().contains(str(R.string.do_you_have_accu_chek_instant)))
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The tutorial is told apart by its intent extra, not by its class.
        assertEquals("GET_TO_KNOW_ACCU_CHEK", follow().intent.getStringExtra("tutorialType"))
        pressBack()
        // Only the seven group titles are shown at this point, in this order; no item texts are
        // among them.
        assertEquals(listOf(R.string.menu_item_group_measurements, R.string.menu_item_group_discounts, R.string.menu_item_group_news_and_recipes,
                R.string.menu_item_group_reminders, R.string.menu_item_group_calculators, R.string.menu_item_group_quick_help,
                R.string.menu_item_group_general_data).map { str(it) }, shownTexts())
        // Each Triple is group title, item text and expected screen; a null item, as for discounts
        // and quick help, means the group title alone opens the screen.
        for ((group, item, screen) in listOf(
                Triple(R.string.menu_item_group_measurements, R.string.menu_item_measure, MeasurementGraphActivity::class.java),
                Triple(R.string.menu_item_group_measurements, R.string.menu_item_measure_list, MeasurementListActivity::class.java),
                Triple(R.string.menu_item_group_discounts, null, DiscountActivity::class.java),
                Triple(R.string.menu_item_group_news_and_recipes, R.string.menu_item_news, NewsListActivity::class.java),
                Triple(R.string.menu_item_group_news_and_recipes, R.string.menu_item_recipes, RecipeListActivity::class.java),
                Triple(R.string.menu_item_group_reminders, R.string.menu_item_reminder_pill, PillReminderActivity::class.java),
                Triple(R.string.menu_item_group_reminders, R.string.menu_item_reminder_recipe, RecipeReminderActivity::class.java),
                Triple(R.string.menu_item_group_reminders, R.string.menu_item_reminder_examination, ExaminationReminderActivity::class.java),
                Triple(R.string.menu_item_group_reminders, R.string.menu_item_reminder_insulin, InsulinReminderActivity::class.java),
                Triple(R.string.menu_item_group_calculators, R.string.menu_item_findrisk, FindriskActivity::class.java),
                Triple(R.string.menu_item_group_calculators, R.string.menu_item_reminder_bmi, BMIActivity::class.java),
                Triple(R.string.menu_item_group_quick_help, null, QuickHelpActivity::class.java),
                Triple(R.string.menu_item_group_general_data, R.string.menu_item_impressum, ImpressumActivity::class.java),
                Triple(R.string.menu_item_group_general_data, R.string.menu_item_reminder_data_handling, DataHandlingActivity::class.java))) {
            assertEquals(screen, openFromMenu(str(group), item?.let { str(it) }).javaClass)
            // the quick-help page's load ends (and its loader closes) as a WebView reports it
            current.findViewById<WebView?>(R.id.wvQuickHelp)?.let { shadowOf(it).webViewClient.onPageFinished(it, "") }
            // Each item must lead back to the menu, so the next one starts from the same screen.
            assertEquals(MenuActivity::class.java, pressBack().javaClass)
        }
        // A logged-in start lands on the menu instead of onboarding, and the welcome question does
        // not return.
        assertEquals(MenuActivity::class.java, startApp().javaClass)
        assertFalse(shownTexts().contains(str(R.string.do_you_have_accu_chek_instant)))
    }

    /**
     * A guest's menu has the login/registration entry first; other groups still open, and that
     * entry leads to onboarding.
     */
    @Test
    fun menuOfAGuestStartsWithTheLoginGroup() {
        startApp()
        continueAsGuest()
        assertEquals(str(R.string.login_per_register), shownTexts().first())
        assertEquals(ImpressumActivity::class.java, openFromMenu(str(R.string.menu_item_group_general_data), str(R.string.menu_item_impressum)).javaClass)
        pressBack()
        assertEquals(OnboardingActivity::class.java, openFromMenu(str(R.string.login_per_register)).javaClass)
    }

    /**
     * For a guest, news shows a registration-required notice whose button goes to onboarding,
     * where btnLogin is visible. After continuing as guest again, settings shows just three rows,
     * the last of which leads to onboarding.
     */
    @Test
    fun guestPromptAndSettingsRowLeadToOnboarding() {
        startApp()
        continueAsGuest()
        openFromMenu(str(R.string.menu_item_group_news_and_recipes), str(R.string.menu_item_news))
        assertTrue(visible(R.id.tvRegistrationRequired))
        assertEquals(OnboardingActivity::class.java, click(R.id.btnRegister).javaClass)
        assertTrue(visible(R.id.btnLogin))
        continueAsGuest()
        click(R.id.ivSettings)
        assertEquals(listOf(R.string.layout_bmi_title, R.string.layout_password_protection, R.string.layout_login_registration).map { str(it) }, shownTexts())
        assertEquals(OnboardingActivity::class.java, click(R.id.trvLoginRegistration).javaClass)
    }

    /**
     * A user's settings show ten rows and no login row. Three of them open screens, export and
     * delete open dialogs, import sends an intent out and trvExportToDropbox opens an activity
     * named AuthActivity.
     */
    @Test
    fun settingsHubRowsOfAUserOpenTheirScreensAndActions() {
        loginAsNewUser()
        // Dismisses the welcome question as the first test does, so that the menu is back in front
        // before settings is opened.
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        follow()
        pressBack()
        click(R.id.ivSettings)
        assertEquals(listOf(R.string.layout_data_handling, R.string.layout_export_to_file, R.string.layout_import_from_file,
                R.string.layout_export_to_dropbox, R.string.layout_import_from_dropbox, R.string.layout_delete_data, R.string.layout_accu_chek_sync,
                R.string.layout_bmi_title, R.string.layout_personal_data, R.string.layout_password_protection).map { str(it) }, shownTexts())
        for ((row, screen) in listOf(R.id.trvBMI to BMIActivity::class.java, R.id.trvPersonalData to ProfileActivity::class.java,
                R.id.trvPasswordProtection to PasswordProtectionActivity::class.java)) {
            assertEquals(screen, click(row).javaClass)
            pressBack()
        }
        // These dialogs are checked by their title or question among the shown texts, not by a
        // screen change.
        click(R.id.trvExportToFile)
        assertTrue(shownTexts().contains(str(R.string.measurement_export_dialog_title)))
        click(R.id.trvDeleteData)
        assertTrue(shownTexts().contains(str(R.string.layout_delete_data_question)))
        click(R.id.trvImportFromFile)
        assertEquals(Intent.ACTION_GET_CONTENT, sentOut.last().action)
        assertEquals("AuthActivity", click(R.id.trvExportToDropbox).javaClass.simpleName)
    }

    /**
     * With weight 70, an empty or a zero height leaves the screen open and shows no result. Height
     * 175 saves and returns to the menu, and reopening shows the saved fields with BMI 70 / 1.75²
     * = 70 / 3.0625 = 22.857, shown as 22,86 with a decimal comma.
     */
    @Test
    fun bmiIgnoresEmptyAndZeroFieldsAndKeepsTheSavedValue() {
        loginAsNewUser()
        openFromMenu(str(R.string.menu_item_group_calculators), str(R.string.menu_item_reminder_bmi))
        val weight = current.findViewById<EditText>(R.id.etWeight)
        val height = current.findViewById<EditText>(R.id.etHeight)
        // whole numbers, as the calculation takes them: the keyboard offers no decimal point
        assertEquals(listOf(InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER), listOf(weight, height).map { it.inputType })
        weight.setText("70")
        for (value in listOf("", "0")) {
            height.setText(value)
            assertEquals(BMIActivity::class.java, click(R.id.ivHeaderIconDone).javaClass)
            assertFalse(visible(R.id.clResult))
        }
        height.setText("175")
        assertEquals(MenuActivity::class.java, click(R.id.ivHeaderIconDone).javaClass)
        openFromMenu(str(R.string.menu_item_group_calculators), str(R.string.menu_item_reminder_bmi))
        assertTrue(shownTexts().containsAll(listOf("70", "175", "BMI: 22,86", str(R.string.bmi_normal))))
    }

    /**
     * The reminder time picker stays closed until a remind-before option is chosen; once remind at
     * event is chosen, a tap on the time opens a DatePickerDialog.
     */
    @Test
    fun examinationTimeOpensItsPickerOnlyOnceAnOptionIsChosen() {
        loginAsNewUser()
        openFromMenu(str(R.string.menu_item_group_reminders), str(R.string.menu_item_reminder_examination))
        // The tap goes to the inputFieldClickArea inside each field row, not to the row itself.
        fun tap(field: Int) = current.findViewById<View>(field).findViewById<View>(R.id.inputFieldClickArea).performClick()
        tap(R.id.irvRemindTime)
        // This passes whether dialog() gives no dialog or a dialog of another kind.
        assertFalse(dialog() is DatePickerDialog)
        tap(R.id.irvRemindBefore)
        choose(str(R.string.remind_at_event))
        tap(R.id.irvRemindTime)
        assertTrue(dialog() is DatePickerDialog)
    }

    /**
     * While the backend user's gender is unset, the waist sheet lists the options of
     * find_risk_waist_size_high. After the gender is set to FEMALE and the app restarts, the
     * female set appears.
     */
    @Test
    fun findriskWaistOptionsFollowTheGenderAndTheScoreGivesTheBand() {
        loginAsNewUser("eva@example.org")
        openFromMenu(str(R.string.menu_item_group_calculators), str(R.string.menu_item_findrisk))
        assertTrue(shownTexts().contains(str(R.string.find_risk_waist_size_high)))
        backend.user("eva@example.org")!!.gender = "FEMALE"
        closeActivities()
        startApp()
        openFromMenu(str(R.string.menu_item_group_calculators), str(R.string.menu_item_findrisk))
        assertTrue(shownTexts().contains(str(R.string.find_risk_waist_size_female_high)))
        // 55-64 years (3), BMI over 30 (3), waist over 88 cm (4), no daily exercise (2), diabetic grandparent (3): 15
        for ((sheet, option) in listOf(R.id.fdsAge to 2, R.id.fdsBMI to 2, R.id.fdsWaistSize to 2, R.id.fdsExercise to 1, R.id.fdsDiabeticRelation to 1))
            // getChildAt is zero-based, so option 2 is the third radio button of a sheet and
            // option 1 the second.
            current.findViewById<ViewGroup>(sheet).findViewById<RadioGroup>(R.id.rgOptions).getChildAt(option).performClick()
        click(R.id.btnCalculate)
        assertEquals(listOf("Pontszám: 15", str(R.string.find_risk_high)), listOf(R.id.tvResultPoints, R.id.tvResult).map { current.findViewById<TextView>(it).text.toString() })
        pressBack()
        // Back from the result stays on this screen and shows the data sheet and the calculate
        // button again.
        assertTrue(visible(R.id.clDataSheet) && visible(R.id.btnCalculate) && !visible(R.id.clResult))
    }

    /**
     * The quick-help WebView is loaded from data that holds the chat bot settings. Its page
     * finish, a tel: link and two site links are fed to its client by hand.
     */
    @Test
    fun quickHelpOpensTheBotAsksToDialAndOpensListedSiteLinks() {
        loginAsNewUser()
        openFromMenu(str(R.string.menu_item_group_quick_help))
        val page = current.findViewById<WebView>(R.id.wvQuickHelp)
        val client = shadowOf(page).webViewClient
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("data-base-url=\"${Globals.CHAT_BOT_URL}\" data-api-key=\"${Globals.CHAT_BOT_API_KEY}\""))
        client.onPageFinished(page, "file:///android_asset/")
        follow()
        // Once the page has finished, the screen runs JavaScript that mentions openBot.
        assertTrue(shadowOf(page).lastEvaluatedJavascript.contains("\"openBot\""))
        client.shouldOverrideUrlLoading(page, "tel:+3612345678")
        follow()
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(current).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The dial intent appears only after the permission is granted and the result callback is
        // invoked by hand with that grant.
        current.onRequestPermissionsResult(333, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        follow()
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:+3612345678"), sentOut.last().let { it.action to it.data })
        client.shouldOverrideUrlLoading(page, "https://example.com/accu-chek-instant-vercukormero")
        client.shouldOverrideUrlLoading(page, "https://example.org/other")
        follow()
        // Both links are tapped, but the last intent out is still the first link, so the second
        // link sent no later intent.
        assertEquals(Intent.ACTION_VIEW to "https://example.com/accu-chek-instant-vercukormero", sentOut.last().let { it.action to it.dataString })
    }

    /**
     * A long press of back on the first screen sends out a share of the log file.
     */
    @Test
    fun longPressOfBackSharesTheDebugLog() {
        startApp()
        current.onKeyLongPress(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        follow()
        // The sent intent carries the ACTION_SEND intent in EXTRA_INTENT; the !! fails the test
        // when either extra is missing.
        val send = sentOut.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_SEND to "hu.calreno.dkp.fileprovider", send.action to uri.authority)
        // The stream's last path segment names a file in CVApplicationLogs under the app's files
        // directory, and that file's text holds the device ID line.
        assertTrue(File(File(app.filesDir, "CVApplicationLogs"), uri.lastPathSegment!!).readText().contains("Device ID: "))
    }
}
