/*
 * Displays the data-handling consent as HTML and passes the user's accept or decline choice to the
 * injected presenter. With the DATA_HANDLING_READ_ONLY extra, the choice controls are hidden, a
 * header appears and back works. Without it, back is ignored.
 */
package hu.calreno.dkp.presentation.datahandling

import android.content.Intent
import android.view.View
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.activity_data_handling.*
import org.koin.android.ext.android.inject

class DataHandlingActivity : BaseActivity(), IDataHandlingActivity {

    private val dataHandlingPresenter: IDataHandlingPresenter by inject()

    override fun initContent() {
        super.initContent()

        setContentView(R.layout.activity_data_handling)

        // Needs the inflated layout, so it must follow setContentView.
        detectIntent()

        btnAccept.setOnClickListener { dataHandlingPresenter.acceptConsent(true) }
        tvDecline.setOnClickListener { dataHandlingPresenter.acceptConsent(false) }

        // accepting is enabled once the consent text has been scrolled to its end
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            if (scrollView != null) {
                val view: View = scrollView.getChildAt(0)
                // The end is reached when the child's bottom fits the visible window: a bottom of
                // 2000, height 800 and scrollY 1200 gives 2000 <= 2000.
                if (view.bottom <= scrollView.height + scrollView.scrollY) {
                    btnAccept.isEnabled = true
                    btnAccept.background = resources.getDrawable(R.drawable.button_blue)
                }
            }
        }
    }

    override fun showConsent(consent: String) {
        wvConsent.loadDataWithBaseURL("", consent, "text/html; charset=utf-8", "utf-8", null)
    }

    private fun detectIntent() {
        // Only the extra's presence matters; its value is never read.
        if (intent.hasExtra(DATA_HANDLING_READ_ONLY)) {
            btnAccept.visibility = View.GONE
            tvDecline.visibility = View.GONE
            header.visibility = View.VISIBLE
        } else {
            header.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Without the read-only extra the user must accept or decline, so back does nothing.
        if (intent.hasExtra(DATA_HANDLING_READ_ONLY)) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-applies the read-only or choice mode when a new intent arrives.
        detectIntent()
    }

    override fun getPresenter(): ICvPresenter {
        return dataHandlingPresenter
    }

    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_privacy_policy)
    }

    companion object {
        const val DATA_HANDLING_READ_ONLY = "DATA_HANDLING_READ_ONLY"
    }
}
