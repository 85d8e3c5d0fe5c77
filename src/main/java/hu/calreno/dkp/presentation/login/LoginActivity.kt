/*
 * Builds the login screen and turns its input events into presenter calls. The keyboard action on
 * the email field moves to the password field. The password field's done action and the login
 * button both read the current text of both fields and call loginClicked, so either path submits
 * the same way. A forgot-password link hands a fixed web address to whichever app handles viewing
 * it.
 */
package hu.calreno.dkp.presentation.login

import android.content.Intent
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.AuthInputFieldView
import org.koin.android.ext.android.inject

class LoginActivity : BaseActivity(), ILoginActivity {

    //region PRIVATE VARIABLES
    private val loginPresenter by inject<ILoginPresenter>()
    //endregion

    //region PROTECTED METHODS

    override fun initContent() {
        super.initContent()

        // The layout is set after the base setup, and every findViewById below depends on it being
        // inflated first.
        setContentView(R.layout.activity_login)

        findViewById<AuthInputFieldView>(R.id.ifvEmail).setOnKeyboardActionListener(
            object : AuthInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    findViewById<AuthInputFieldView>(R.id.ifvPassword).showKeyboard()
                }
            },
            EditorInfo.IME_ACTION_NEXT
        )

        findViewById<AuthInputFieldView>(R.id.ifvPassword).setOnKeyboardActionListener(
            object : AuthInputFieldView.KeyboardActionListener {
                override fun onKeyboardButtonClicked() {
                    // The texts are read at the moment of the action, so edits made after setup
                    // are included.
                    loginPresenter.loginClicked(
                        findViewById<AuthInputFieldView>(R.id.ifvEmail).text,
                        findViewById<AuthInputFieldView>(R.id.ifvPassword).text
                    )
                }
            },
            EditorInfo.IME_ACTION_DONE
        )

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            loginPresenter.loginClicked(
                findViewById<AuthInputFieldView>(R.id.ifvEmail).text,
                findViewById<AuthInputFieldView>(R.id.ifvPassword).text
            )
        }

        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            val url = "https://portal.example"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
    }

    private fun showMockLoginDialog() {
    }
    //endregion

    //region GETTERS, SETTERS
    override fun getScreenName() = getLanguageString(R.string.analytics_screen_login)

    /**
     * Exposes the injected presenter to the base class.
     */
    override fun getPresenter(): ICvPresenter = loginPresenter
    //endregion

}
