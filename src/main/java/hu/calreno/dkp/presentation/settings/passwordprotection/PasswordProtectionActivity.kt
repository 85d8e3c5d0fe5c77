/*
 * Shows a switch for password protection and, in guest mode, a password field that appears only
 * while the switch is on. Leaving does not close the screen directly: onBackPressed hands the
 * field text and switch state to the presenter. The presenter then closes the screen through
 * forceOnBackPressed once saving is done or not needed.
 */
package hu.calreno.dkp.presentation.settings.passwordprotection

import android.view.View
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.SwitchRowView
import hu.calreno.dkp.presentation.base.uicomponents.inputfields.BaseInputFieldView
import org.koin.android.ext.android.inject

class PasswordProtectionActivity : BaseActivity(), IPasswordProtectionActivity {

    private val passwordPresenter: IPasswordProtectionPresenter by inject()

    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_password_protection)

        if (this.passwordPresenter.isInGuestMode()) {
            findViewById<SwitchRowView>(R.id.passwordProtection).title = getLanguageString(R.string.password_protection_active)
        }
        findViewById<SwitchRowView>(R.id.passwordProtection).setOnCheckedChangeListener(object : SwitchRowView.OnCheckedChangeListener {
            override fun onCheckChanged(isChecked: Boolean) {
                if (this@PasswordProtectionActivity.passwordPresenter.isInGuestMode()) {
                    val view = findViewById<BaseInputFieldView>(R.id.compPassword)
                    view.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun getPresenter(): ICvPresenter {
        return passwordPresenter
    }

    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_password_protection)
    }

    /**
     * A null field text is sent as an empty string, and the screen stays open until the presenter
     * calls forceOnBackPressed.
     */
    override fun onBackPressed() {
        this.passwordPresenter.savePasswordIfCan(findViewById<BaseInputFieldView>(R.id.compPassword).text ?: "", findViewById<SwitchRowView>(R.id.passwordProtection).isChecked)
    }

    /**
     * A non-blank stored password is filled in and made visible; otherwise the field keeps the
     * visibility set by the layout.
     */
    override fun showData(isPasswordProtectionSet: Boolean, oldPassword: String?) {
        if (oldPassword != null && !oldPassword.isNullOrBlank()) {
            findViewById<BaseInputFieldView>(R.id.compPassword).text = oldPassword
            findViewById<BaseInputFieldView>(R.id.compPassword).visibility = View.VISIBLE
        }
        findViewById<SwitchRowView>(R.id.passwordProtection).isChecked = isPasswordProtectionSet
    }

    override fun forceOnBackPressed() {
        // Calls the base back handling directly, skipping the override above, which would hand
        // control to the presenter again.
        super.onBackPressed()
    }

}
