/*
 * Drives the app's account flows end to end in Robolectric on top of AppTest. Each test prepares
 * users or settings on the backend server, starts the app through startApp or logIn, and taps
 * through screens with the local helpers. It then checks the screen reached, the state recorded at
 * the backend and the state in ClientSession. Every helper ends in follow(), so each one returns
 * the activity in front after the app's executor and main looper have settled, and the steps of a
 * test rely on that to chain. @Config installs FirebaseTokenStandIn as a shadow, so the token
 * request completes at once with PUSH_TOKEN.
 */
package hu.calreno.dkp

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import hu.belnenia.cvframeworklibrary.presentation.component.DeprecatedVersionDialog
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.AuthInputFieldView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.ProfileInputFieldView
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.presentation.impressum.ImpressumActivity
import hu.calreno.dkp.presentation.login.LoginActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.presentation.settings.profile.ProfileActivity
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** The account jobs, each from the app's start with the backend stand-in. */
@Config(qualifiers = "hu-rHU", shadows = [AccountTest.FirebaseTokenStandIn::class])
class AccountTest : AppTest() {
    private val email = "anna.teszt@example.org"
    private val password = "Titok123!"
    /**
     * The message the app shows for a rejected email and password pair; both the login screen and
     * the password-protection screen are expected to show exactly this text.
     */
    private val wrongLogin = "Hibás e-mail-cím vagy jelszó."

    /** Firebase's token service can't be reached here: this hands the app the token Firebase would have fetched. */
    @Implements(FirebaseInstanceId::class)
    class FirebaseTokenStandIn {
        /**
         * Robolectric calls this instead of FirebaseInstanceId.getInstanceId; Tasks.forResult
         * returns an already completed task, so listeners the app adds run without any network
         * wait.
         */
        @Implementation
        fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(object : InstanceIdResult {
            override fun getId() = "installation-1"
            override fun getToken() = PUSH_TOKEN
        })
    }

    companion object {
        /**
         * pushTokenRegisteredAfterLogin compares the device token stored at the backend with this
         * value.
         */
        const val PUSH_TOKEN = "fcm-token-1"
    }

    private fun str(id: Int) = app.getString(id)

    private fun type(id: Int, text: String) {
        // Returns the view itself when it is an EditText, otherwise the first EditText found
        // depth-first among its children, so both compound input fields such as ifvEmail and plain
        // EditTexts can be typed into; the !! below fails the test when none is found.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(current.findViewById(id))!!.setText(text)
    }

    /**
     * Looks up id only inside parent, because ids such as clickArea recur in several compound
     * views and an activity-wide lookup would return the first match anywhere.
     */
    private fun clickIn(parent: Int, id: Int): Activity {
        current.findViewById<View>(parent).findViewById<View>(id).performClick()
        return follow()
    }

    /**
     * Expects the latest dialog to be an androidx AlertDialog; the cast throws for any other
     * dialog type.
     */
    private fun dialogButton(which: Int): Activity {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        return follow()
    }

    /**
     * Robolectric's WebView renders nothing, so this reads the HTML string the app last passed to
     * loadDataWithBaseURL.
     */
    private fun webPage(id: Int) = shadowOf(current.findViewById<WebView>(id)).lastLoadDataWithBaseURL.data

    /**
     * Scans every child of every group for one whose Triple's third element equals text. It
     * expands that group first so the child gets a flat position, then clicks it; child 1 of
     * expanded group 0, for example, sits at flat position 2.
     */
    private fun openMenuItem(text: String): Activity {
        val list = current.findViewById<ExpandableListView>(R.id.elvMenuItems)
        val adapter = list.expandableListAdapter
        for (g in 0 until adapter.groupCount) for (c in 0 until adapter.getChildrenCount(g)) {
            if ((adapter.getChild(g, c) as Triple<*, *, *>).third != text) continue
            list.expandGroup(g)
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
            return follow()
        }
        throw AssertionError("no menu item $text")
    }

    /** From onboarding through the login screen. */
    private fun logInFromOnboarding(): Activity {
        // The first btnLogin is on onboarding and opens the login screen; the one after typing is
        // the login screen's own button with the same id.
        click(R.id.btnLogin)
        type(R.id.ifvEmail, email)
        type(R.id.ifvPassword, password)
        return click(R.id.btnLogin)
    }

    /** A user who registered earlier starts the app and logs in. */
    private fun logIn(consentAccepted: Boolean = true): Activity {
        // A null acceptedConsentVersion sends the user to the consent screen after login instead
        // of the menu, as consentDeclinedThenAccepted relies on.
        backend.addUser(email, password).acceptedConsentVersion = if (consentAccepted) backend.consentVersion else null
        startApp()
        return logInFromOnboarding()
    }

    /** The user leaves the app and starts it again. */
    private fun restart(): Activity {
        // Process state and stored data are kept, so the next start sees the saved session or
        // settings.
        closeActivities()
        return startApp()
    }

    private fun continueAsGuest(): Activity {
        click(R.id.tvWithoutRegister)
        // The negative button of the dialog shown after tvWithoutRegister is the one that
        // continues as guest.
        return dialogButton(DialogInterface.BUTTON_NEGATIVE)
    }

    @Test
    fun guestContinuesWithoutRegistration() {
        assertTrue(startApp() is OnboardingActivity)
        val menu = continueAsGuest()
        assertTrue(menu is MenuActivity)
        assertTrue(str(R.string.login_per_register) in shownTexts())
        assertEquals(View.GONE, menu.findViewById<View>(R.id.ivLogout).visibility)
        // ClientSession survives restart, so the guest flag is expected to bring the app straight
        // back to the menu.
        assertTrue(restart() is MenuActivity)
        assertTrue(ClientSession.isUserGuest)
    }

    @Test
    fun registerLandsOnConsent() {
        startApp()
        click(R.id.btnRegister)
        type(R.id.etEmail, "Uj.Felhasznalo@example.org")
        type(R.id.etPassword, password)
        click(R.id.clNewsLetter)
        assertTrue(click(R.id.btnRegister) is DataHandlingActivity)
        val user = backend.user("uj.felhasznalo@example.org")!!
        assertTrue(user.newsletterAllowed)
        assertEquals(user.userid, ClientSession.user!!.userid)
    }

    @Test
    fun registerWithWeakPasswordOrUsedEmailShowsItsMessage() {
        backend.addUser(email, password)
        startApp()
        click(R.id.btnRegister)
        // Same address as the user added above but in another case, so the used-email error later
        // depends on case-insensitive matching; the password has letters and digits but no special
        // character.
        type(R.id.etEmail, "Anna.Teszt@Example.org")
        type(R.id.etPassword, "Jelszo123")
        click(R.id.btnRegister)
        // the rule the app checks: 8 characters, a letter and a special character
        assertTrue(shownTexts().any { it == str(R.string.password_invalid) && it.contains("speciális karakter") })
        // Now a valid password, so the only error left is the duplicate email.
        type(R.id.etPassword, password)
        click(R.id.btnRegister)
        assertTrue(str(R.string.error_email_already_used) in shownTexts())
    }

    @Test
    fun logInWithWrongThenRightPassword() {
        backend.addUser(email, password).acceptedConsentVersion = backend.consentVersion
        startApp()
        click(R.id.btnLogin)
        type(R.id.ifvEmail, "Anna.Teszt@Example.org")
        type(R.id.ifvPassword, "Rossz123!")
        // A failed login stays on LoginActivity, and only the password is retyped below; the email
        // already in the field is reused.
        assertTrue(click(R.id.btnLogin) is LoginActivity)
        assertTrue(wrongLogin in shownTexts())
        type(R.id.ifvPassword, password)
        assertTrue(click(R.id.btnLogin) is MenuActivity)
        assertEquals(email, ClientSession.user!!.email)
    }

    @Test
    fun autoLoginOnNextStart() {
        assertTrue(logIn() is MenuActivity)
        assertTrue(restart() is MenuActivity)
        // A single MenuActivity means the second start replaced the earlier screens rather than
        // stacking on them, and the backend saw only one authToken call across both starts.
        assertEquals(1, screens.count { it is MenuActivity })
        assertEquals(1, backend.calls("authToken"))
    }

    @Test
    fun consentDeclinedThenAccepted() {
        assertTrue(logIn(consentAccepted = false) is DataHandlingActivity)
        assertTrue("Adatkezelési tájékoztató" in webPage(R.id.wvConsent))
        assertTrue(click(R.id.tvDecline) is OnboardingActivity)
        assertNull(backend.user(email)!!.acceptedConsentVersion)

        logInFromOnboarding()
        val scroll = current.findViewById<ScrollView>(R.id.scrollView)
        scroll.scrollTo(0, scroll.getChildAt(0).bottom)
        // What the view root does on its next frame after a scroll (Robolectric's WebView lays out no page).
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        // The accept button is expected to be enabled once the scroll event has reached the
        // consent screen's listener.
        assertTrue(current.findViewById<View>(R.id.btnAccept).isEnabled)
        assertTrue(click(R.id.btnAccept) is MenuActivity)
        assertEquals(backend.consentVersion, backend.user(email)!!.acceptedConsentVersion)
        openFromMenu(str(R.string.menu_item_group_discounts))
        // The message argument prints the shown texts when the product from the backend is
        // missing.
        assertTrue(shownTexts().toString(), "Ujjbegyszúró tű 200 db" in shownTexts())
    }

    @Test
    fun privacyPolicyFromMenu() {
        logIn()
        val policy = openMenuItem(str(R.string.menu_item_reminder_data_handling))
        assertTrue(policy is DataHandlingActivity)
        // Opened from the menu, the policy is only for reading, so the accept button is hidden.
        assertEquals(View.GONE, policy.findViewById<View>(R.id.btnAccept).visibility)
        assertTrue("Adatkezelési tájékoztató" in webPage(R.id.wvConsent))
        assertTrue(pressBack() is MenuActivity)
    }

    @Test
    fun logOut() {
        logIn()
        click(R.id.ivLogout)
        assertTrue(dialogButton(DialogInterface.BUTTON_POSITIVE) is OnboardingActivity)
        assertNull(ClientSession.user)
    }

    @Test
    fun rejectedTokenLeadsToOnboardingWithMessage() {
        logIn()
        // The token the app stored is now refused, so the next start must end on onboarding with
        // the expiry message.
        backend.expireSessions(email)
        assertTrue(restart() is OnboardingActivity)
        assertTrue("A munkamenet lejárt, kérjük, jelentkezz be újra." in shownTexts())
    }

    @Test
    fun editProfile() {
        logIn()
        // the account has no gender set yet
        ClientSession.user!!.gender = null
        click(R.id.ivSettings)
        assertTrue(click(R.id.trvPersonalData) is ProfileActivity)
        type(R.id.piFamilyName, "Teszt")
        type(R.id.piGivenName, "Anna")
        click(R.id.tvFemale)
        clickIn(R.id.piBirthDate, R.id.inputFieldClickArea)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1980, 4, 12) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        type(R.id.piPhoneNumber, "+36 30 123 4567")
        clickIn(R.id.srvNewsLetter, R.id.clickArea)
        // The header's done icon saves the profile to the backend checked next.
        clickIn(R.id.header, R.id.ivHeaderIconDone)

        val user = backend.user(email)!!
        assertEquals(listOf("Teszt", "Anna", "FEMALE", true), listOf(user.lastName, user.firstName, user.gender, user.newsletterAllowed))
        // birthDate is epoch milliseconds, read at UTC so the compared date doesn't depend on the
        // JVM's time zone.
        assertEquals(LocalDate.of(1980, 5, 12), java.time.Instant.ofEpochMilli(user.birthDate!!).atOffset(ZoneOffset.UTC).toLocalDate())
        // Spaces are removed and only the ending compared, so a country prefix or formatting the
        // app adds still passes.
        assertTrue(user.phone!!.replace(" ", "").endsWith("301234567"))
        click(R.id.trvPersonalData)
        // Reopening the profile shows the birth date as year.month.day.
        assertTrue(shownTexts().containsAll(listOf("Teszt", "Anna", "1980.05.12")))
        assertTrue(current.findViewById<SwitchRowView>(R.id.srvNewsLetter).isChecked)
    }

    @Test
    fun inputFieldsTakeTitleLengthAndCapsFromTheirAttributes() {
        startApp()
        // Title "Kód", at most 5 characters, capitals on; so "abc123xyz" typed below must read
        // "ABC12", cut to 5 and uppercased.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titleText, "Kód").addAttribute(R.attr.maxLength, "5").addAttribute(R.attr.capsMode, "true").build()
        // as a layout builds them, and with a default style
        for (field in listOf(AuthInputFieldView(current, attrs), AuthInputFieldView(current, attrs, 0), ProfileInputFieldView(current, attrs),
                ProfileInputFieldView(current, attrs, 0), BaseInputFieldView(current, attrs), BaseInputFieldView(current, attrs, 0))) {
            field.findViewById<EditText>(R.id.editText).setText("abc123xyz")
            assertEquals("Kód ABC12", "${field.findViewById<TextView>(R.id.tvTitle).text} ${field.findViewById<EditText>(R.id.editText).text}")
        }
    }

    @Test
    fun passwordProtectionAtNextStart() {
        logIn()
        click(R.id.ivSettings)
        click(R.id.trvPasswordProtection)
        // Turns protection on for a logged-in user, whose account password is then asked at the
        // next start.
        clickIn(R.id.passwordProtection, R.id.clickArea)
        pressBack()
        // With protection on, the start stops on onboarding with a password form instead of
        // logging in automatically.
        assertTrue(restart() is OnboardingActivity)
        type(R.id.ifvPassword, "Rossz123!")
        click(R.id.btnLoginWithPassword)
        assertTrue(wrongLogin in shownTexts())
        type(R.id.ifvPassword, password)
        assertTrue(click(R.id.btnLoginWithPassword) is MenuActivity)
    }

    @Test
    fun guestPasswordAtNextStart() {
        startApp()
        continueAsGuest()
        click(R.id.ivSettings)
        click(R.id.trvPasswordProtection)
        clickIn(R.id.passwordProtection, R.id.clickArea)
        // A guest has no account password, so a local one is set here; a wrong entry shows
        // wrong_password rather than wrongLogin.
        type(R.id.compPassword, "1234")
        pressBack()
        assertTrue(restart() is OnboardingActivity)
        type(R.id.ifvPassword, "4321")
        click(R.id.btnLoginWithPassword)
        assertTrue(str(R.string.wrong_password) in shownTexts())
        type(R.id.ifvPassword, "1234")
        assertTrue(click(R.id.btnLoginWithPassword) is MenuActivity)
    }

    @Test
    fun impressumShowsServerDocument() {
        logIn()
        assertTrue(openMenuItem(str(R.string.menu_item_impressum)) is ImpressumActivity)
        // The page body comes from the document the backend serves, not from the app's resources.
        assertTrue("Kiadó: a diabétesznapló alkalmazás üzemeltetője" in webPage(R.id.wvImpressum))
        assertTrue("Impresszum" in shownTexts())
    }

    @Test
    fun pushTokenRegisteredAfterLogin() {
        logIn()
        // single() fails unless exactly one device was registered after login.
        val device = backend.devices().single()
        assertEquals(PUSH_TOKEN, device.token)
        assertEquals(backend.user(email)!!.userid, device.userid)
    }

    @Test
    fun unsupportedVersionShowsBlockingDialog() {
        // A minimum version above any the app has makes its version check fail.
        backend.minAppVersion = "99.0"
        logIn()
        // The blocking dialog must still be showing after the login flow settles.
        assertTrue(ShadowDialog.getLatestDialog().let { it is DeprecatedVersionDialog && it.isShowing })
        assertTrue(str(R.string.deprecated_version_message) in shownTexts())
    }
}
