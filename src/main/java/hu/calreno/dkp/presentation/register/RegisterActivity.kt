/*
 * Builds the registration form and sends the email, password and newsletter choice to the injected
 * presenter. On the email field, the keyboard Next action moves to the password field. On the
 * password field, the Done action submits, just as the register button does. Tapping the
 * newsletter row flips a local flag and swaps its radio icon.
 */
package hu.calreno.dkp.presentation.register

import android.view.inputmethod.EditorInfo
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.AuthInputFieldView

import kotlinx.android.synthetic.main.activity_register.*

import org.koin.android.ext.android.inject

class RegisterActivity : BaseActivity(), IRegisterActivity {

    private val registerPresenter: IRegisterPresenter by inject()
    /**
     * Starts unchecked and is changed only by setNewsAcceptedState. Each submit reads its value at
     * the moment of the tap.
     */
    private var newsAccepted = false

    override fun initContent() {
        super.initContent()
        // Must run before the synthetic view references below, which look up views in this layout.
        setContentView(R.layout.activity_register)

        etEmail.setOnKeyboardActionListener(object : AuthInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                etPassword.showKeyboard()
            }
        }, EditorInfo.IME_ACTION_NEXT)

        etPassword.setOnKeyboardActionListener(object : AuthInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                // Sends the field texts unchecked, so all validation is left to the presenter
                // side.
                registerPresenter.register(etEmail.text, etPassword.text, newsAccepted)
            }
        }, EditorInfo.IME_ACTION_DONE)

        btnRegister.setOnClickListener {
            registerPresenter.register(etEmail.text, etPassword.text, newsAccepted)
        }

        // Each tap toggles the choice, so two taps restore the original state.
        clNewsLetter.setOnClickListener {
            setNewsAcceptedState()
        }
    }

    private fun setNewsAcceptedState() {
        newsAccepted = !newsAccepted
        // The icon is chosen from the flag's new value, which keeps the picture and the flag in
        // step.
        ivChNewsIcon.setImageResource(if(newsAccepted) R.drawable.ic_radiobutton_checked else R.drawable.ic_radiobutton_unchecked)
    }

    override fun getScreenName() = getLanguageString(R.string.analytics_screen_register)

    override fun getPresenter(): ICvPresenter = registerPresenter
}
