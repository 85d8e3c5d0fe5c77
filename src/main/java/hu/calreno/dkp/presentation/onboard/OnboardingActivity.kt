/*
 * Decides at start which of two layouts to show: a password entry screen when password protection
 * is set and the intent lacks the force-stay extra, otherwise the onboarding screen with login,
 * register and guest options. The presenter is resolved lazily from Koin and does the actual login
 * work. Passwords reach it through either the button or the keyboard's done action, and the guest
 * dialog's confirm button calls loginWithoutRegistration. That call may in turn make the presenter
 * call setPasswordProtectionScreen back on this activity. Each layout tracks its own analytics
 * screen name.
 */
package hu.calreno.dkp.presentation.onboard

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.AuthInputFieldView
import hu.calreno.dkp.presentation.login.LoginActivity
import hu.calreno.dkp.presentation.register.RegisterActivity
import hu.calreno.dkp.util.AnalyticsHelper

import org.koin.android.ext.android.getKoin

/**
 * Onboarding activity of the application.
 */
class OnboardingActivity : BaseActivity(), IOnboardingActivity {
    /**
     * The presenter for this Activity.
     */
    private val presenter by lazy { getKoin().get<IOnboardingPresenter>() }

    /**
     * Hands the lazily created presenter to the base class; the first access here or in
     * initContent resolves it from Koin.
     */
    override fun getPresenter(): ICvPresenter = presenter

    override fun getScreenName(): String? = null

    override fun initContent() {
        super.initContent()

        // Only the presence of the extra is checked, not its value; with the extra set, the
        // onboarding layout is shown even when a password is configured.
        if (presenter.hasPasswordProtection() && !intent.hasExtra("FORCE_TO_STAY_STAY_ONBOARDING")) {
            setPasswordProtectionScreen()
            AnalyticsHelper.trackScreen(getLanguageString(R.string.analytics_screen_login_with_password), this)
        } else {
            setContentView(R.layout.activity_onboarding)
            AnalyticsHelper.trackScreen(getLanguageString(R.string.analytics_screen_onboarding), this)

            // Opening the plain onboarding layout turns off the stored guest auto-login flag.
            presenter.removeAutoGuestLoginMode()
            // Removing the extra means a later initContent with this same intent will show the
            // password screen again if protection is still set.
            intent.removeExtra("FORCE_TO_STAY_STAY_ONBOARDING")

            findViewById<Button>(R.id.btnLogin).setOnClickListener {
                navigate(LoginActivity::class.java)
            }

            findViewById<Button>(R.id.btnRegister).setOnClickListener {
                navigate(RegisterActivity::class.java)
            }

            // Guest access never logs in directly; it always goes through the confirmation dialog
            // first.
            findViewById<TextView>(R.id.tvWithoutRegister).setOnClickListener {
                showLoginWithoutRegistrationDialog()
            }
        }
    }

    /**
     * Build a yes/no dialog to handle login without registration option.
     */
    private fun showLoginWithoutRegistrationDialog() {
        val alertDialog = buildDialog(
            title = getString(R.string.attention),
            message = getString(R.string.without_registration_message)
        ) as AlertDialog

        // The positive button, labelled register, leads to registration instead of confirming
        // guest access.
        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE, getString(R.string.register)
        ) { _, _ ->
            navigate(RegisterActivity::class.java)
            alertDialog.dismiss()
        }

        // The negative "ok" button is the one that starts guest login; the presenter then either
        // opens the menu or switches this activity to the password layout.
        alertDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok)
        ) { _, _ ->
            presenter.loginWithoutRegistration()
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Replaces the whole content view, so listeners set on the onboarding layout no longer apply
     * after this runs from the presenter.
     */
    override fun setPasswordProtectionScreen() {
        setContentView(R.layout.activity_onboarding_with_password_protection)

        // "Forgot password" is hidden for guest users.
        if(ClientSession.isUserGuest) {
            findViewById<TextView>(R.id.tvForgotPassword).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvForgotPassword).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btnLoginWithPassword).setOnClickListener {
            // The field text is read at click time and may be null; the result arrives later as an
            // event handled by the presenter.
            presenter.loginWithPassword(findViewById<AuthInputFieldView>(R.id.ifvPassword).text)
        }

        // The keyboard done action submits exactly as the button does, so both paths must be
        // changed together.
        findViewById<AuthInputFieldView>(R.id.ifvPassword).setOnKeyboardActionListener(
            object : AuthInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    presenter.loginWithPassword(
                        findViewById<AuthInputFieldView>(R.id.ifvPassword).text
                    )
                }
            }, EditorInfo.IME_ACTION_DONE
        )

        // Opens the password reset page in an external browser through an implicit view intent.
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://pharmacy-portal.example"))
            startActivity(intent)
        }
    }
}
