/*
 * Abstract activity that the app's screens build on: on creation it configures the framework's
 * deprecated-version dialog, and on content initialisation it reports the screen name to analytics
 * when the subclass gives one. A helper applies bold and light Roboto fonts to given index ranges
 * of a text. Each return of the app to the foreground asks the presenter to check the session. On
 * back press, a signed-in non-guest user whose last opened screen was splash, login, onboarding or
 * register is sent to the menu. getPresenter must return a BasePresenter that also implements
 * IBasePresenter, since both casts are used.
 */
package hu.calreno.dkp.presentation.base

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder

import hu.belnenia.cvframeworklibrary.CvApplication
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.login.LoginActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.presentation.register.RegisterActivity
import hu.calreno.dkp.presentation.splash.SplashActivity
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.BoldWithLightTypeFaceSpan
import hu.calreno.dkp.util.IFormatter

import org.koin.android.ext.android.inject

/**
 * Az alap activity, mely a képernyő követését és a session ellenőrzését végzi.
 *
 */
abstract class BaseActivity : CvActivity(), IBaseScreen {
    /**
     * Koin resolves the formatter lazily on first access, for subclasses to use.
     */
    val formatter: IFormatter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the deprecated-version dialog texts, the package name and the debug build flag to
        // the framework.
        initDeprecatedVersionDialog(getString(R.string.deprecated_version_title), getString(R.string.deprecated_version_message),
                getString(R.string.deprecated_version_button), packageName, CvApplication.buildTypeIsDebug)
    }

    override fun initContent() {
        // Screens whose getScreenName returns null are not tracked.
        getScreenName()?.let {
            AnalyticsHelper.trackScreen(it, this)
        }
    }

    /**
     * A paraméterként átadott szöveget formázza, megadott intervallumokban eltérő típusú
     * betűknek megfelelően.
     *
     * @param text
     *              szöveg
     * @param boldTextIntervals
     *              félkövér betű intervallumok
     * @param lightTextIntervals
     *              vékony betű intervallumok
     * @return formázott szöveg
     */
    fun setTypeFacesInText(
            text: String,
            boldTextIntervals: ArrayList<IntRange>? = null,
            lightTextIntervals: ArrayList<IntRange>? = null
    ): SpannableStringBuilder {
        val spanTxt = SpannableStringBuilder(text)

        // Both fonts are loaded from assets on every call, even when no ranges are given.
        val boldFont = Typeface.createFromAsset(assets, "fonts/roboto_bold.ttf")
        val lightFont = Typeface.createFromAsset(assets, "fonts/roboto_light.ttf")

        boldTextIntervals?.let {
            for (current in it) {
                // setSpan treats the end index as exclusive, so the range 0..4 styles characters 0
                // to 3. SPAN_EXCLUSIVE_INCLUSIVE extends the style to text inserted at the span's
                // end.
                spanTxt.setSpan(
                        BoldWithLightTypeFaceSpan("", boldFont),
                        current.first,
                        current.last,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }

        // Light ranges are applied after bold ones, and where they overlap both spans stay
        // attached.
        lightTextIntervals?.let {
            for (current in it) {
                spanTxt.setSpan(
                        BoldWithLightTypeFaceSpan("", lightFont),
                        current.first,
                        current.last,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }

        return spanTxt
    }

    /**
     * Aktivitás app előtérbe kerülésekor lefutó metódus.
     *
     */
    override fun onMoveToForeground() {
        super.onMoveToForeground()

        (getPresenter() as BasePresenter).checkSession()
    }

    /**
     * Képernyő visszafelé navigálása event.
     *
     */
    override fun onBackPressed() {
        // Only a real session outside guest mode triggers the redirect. Every other case,
        // including guests on these entry screens, falls through to default back handling.
        if ((lifecycleObserver.getLastOpenedActivity() is SplashActivity || lifecycleObserver.getLastOpenedActivity()
                                                                            is LoginActivity
                        || lifecycleObserver.getLastOpenedActivity() is OnboardingActivity || lifecycleObserver.getLastOpenedActivity()
                                                                                                                                                       is RegisterActivity) && (getPresenter() as IBasePresenter).hasSession
                && !(getPresenter() as IBasePresenter).isGuestMode()) {
            navigateWithFinish(MenuActivity::class.java)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Alap fejlesztés alatt dialog megjelenítése.
     *
     */
    override fun showUnderDevelopmentDialog() {
        // Shows the localised under-development text in the framework's OK dialog.
        showOkDialog(getLanguageString(R.string.under_development))
    }

    /**
     * Képernyő neve.
     *
     * @return név
     */
    abstract fun getScreenName(): String?
}
