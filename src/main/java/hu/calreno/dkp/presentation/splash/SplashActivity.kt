/*
 * Shows the splash layout and reads the launching intent to decide whether the app was opened from
 * a push notification or a deep link. A push intent is mapped from its type name to a target
 * screen with optional extras, or passed on as serialized push details when the type is empty. A
 * deep link is matched by substrings of its URI to a link type and an optional trailing id. In
 * both cases any matching menu group is set on the presenter first. The result is then handed to
 * the presenter, which holds it until the login check ends, and the same detection runs again when
 * a new intent reaches the running activity.
 */
package hu.calreno.dkp.presentation.splash

import android.content.Intent
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.DeepLinkType
import hu.calreno.dkp.enums.MenuGroupItem
import hu.calreno.dkp.enums.PushType
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.presentation.discount.DiscountActivity
import hu.calreno.dkp.presentation.impressum.ImpressumActivity
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphActivity
import hu.calreno.dkp.presentation.measurement.list.MeasurementListActivity
import hu.calreno.dkp.presentation.menu.MenuActivity
import hu.calreno.dkp.presentation.news.list.NewsListActivity
import hu.calreno.dkp.presentation.quickhelp.QuickHelpActivity
import hu.calreno.dkp.presentation.recipe.list.RecipeListActivity
import hu.calreno.dkp.presentation.settings.SettingsActivity
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity(), ISplashActivity {

    /**
     * Injected lazily on first use; the same instance is returned from getPresenter.
     */
    private val splashPresenter: ISplashPresenter by inject()

    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_splash)

        detectPushIntentOrDeepLink()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Detection reads the activity's intent property, not the intent parameter passed here.
        detectPushIntentOrDeepLink()
    }

    override fun getPresenter(): ICvPresenter {
        return splashPresenter
    }

    override fun getScreenName(): String? {
        return null
    }

    /**
     * An intent with a PUSH_TAG extra is always treated as a push, even if it also carries a data
     * URI. Otherwise only an intent with a data URI is handled, and one with neither returns
     * without telling the presenter.
     */
    private fun detectPushIntentOrDeepLink() {
        if (intent.hasExtra("PUSH_TAG")) {
            val pushExternalId: String? =
                if (intent.hasExtra("pushExternalId")) intent.getStringExtra("pushExternalId") else null
            // The assertion relies on the hasExtra check above; getStringExtra yields null for a
            // PUSH_TAG stored as a non-string value, which the assertion turns into an exception.
            val pushTypeStr = intent.getStringExtra("PUSH_TAG")!!

            if (pushTypeStr.isEmpty()) {
                /* push without a type carries its details in the intent */
                val pushDetail = intent.getSerializableExtra("PUSH_DETAIL")!! as DkpFirebaseMessagingService.PushDetail
                // Only the details are passed on: no menu group is set, and the presenter itself
                // picks the menu screen as the target.
                splashPresenter.pushArrived(pushDetail, pushExternalId)
                return
            }

            val screenToNavigate: Class<*>
            var screenToNavigateExtras: Array<Pair<String, String>>? = null
            // valueOf needs the exact enum name and throws IllegalArgumentException for any other
            // string. DISCOUNTS, SETTINGS and QUICK_HELP leave the previously selected menu group
            // as it is.
            when (PushType.valueOf(pushTypeStr)) {
                // Both measurement push types open the graph, not the list.
                PushType.MEASURE, PushType.GRAPH -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.MEASUREMENTS)
                    screenToNavigate = MeasurementGraphActivity::class.java
                }
                PushType.MEASUREMENT_LIST -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.MEASUREMENTS)
                    screenToNavigate = MeasurementListActivity::class.java
                }
                PushType.DISCOUNTS -> {
                    screenToNavigate = DiscountActivity::class.java
                }
                PushType.RECIPES -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.INTERESTING_CONTENT)
                    screenToNavigate = RecipeListActivity::class.java
                }
                PushType.ARTICLES -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.INTERESTING_CONTENT)
                    screenToNavigate = NewsListActivity::class.java
                }
                PushType.REMINDER_LIST -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.REMINDERS)
                    // Reminder pushes open the menu with the reminders group selected.
                    screenToNavigate = MenuActivity::class.java
                }
                PushType.SETTINGS -> {
                    screenToNavigate = SettingsActivity::class.java
                }
                PushType.QUICK_HELP -> {
                    screenToNavigate = QuickHelpActivity::class.java
                }
                PushType.IMPRESSUM -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.GENERAL_INFORMATION)
                    screenToNavigate = ImpressumActivity::class.java
                }
                else -> {
                    // Every other push type opens data handling with the general information
                    // group, and the DATA_HANDLING_READ_ONLY extra is sent with an empty string as
                    // its value.
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.GENERAL_INFORMATION)
                    screenToNavigate = DataHandlingActivity::class.java
                    screenToNavigateExtras = arrayOf(
                        Pair("DATA_HANDLING_READ_ONLY", "")
                    )
                }
            }

            // The target is only stored here; navigation waits until the login check ends.
            splashPresenter.pushArrived(screenToNavigate, screenToNavigateExtras, pushExternalId)
        } else {
            var restUrl: String? = null
            // An intent without a data URI ends detection without any call to the presenter.
            val intentUri = intent.data ?: return
            val deeplinkType: DeepLinkType

            val intentUriStr = intentUri.toString()

            // Checks run top to bottom on substrings of the whole URI, so order decides overlaps.
            // A URI containing kezdolap#receptek matches RECIPES, not RECIPES_PER_ID, and one
            // containing both tudastar/cikkek and receptek is an article. The bmi and findrisk
            // checks match those letters anywhere in the URI, including path segments and query
            // text.
            when {
                intentUriStr.contains("kezdolap#erdekestartalmak") -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.INTERESTING_CONTENT)
                    deeplinkType = DeepLinkType.ARTICLES
                }
                intentUriStr.contains("kezdolap#receptek") -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.INTERESTING_CONTENT)
                    deeplinkType = DeepLinkType.RECIPES
                }
                intentUriStr.contains("kedvezmenyek") -> {
                    deeplinkType = DeepLinkType.DISCOUNTS
                }
                intentUriStr.contains("bmi") -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.CALCULATORS)
                    deeplinkType = DeepLinkType.BMI
                }
                intentUriStr.contains("findrisk") -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.CALCULATORS)
                    deeplinkType = DeepLinkType.FINDRISK
                }
                intentUriStr.contains("tudastar/cikkek") -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.INTERESTING_CONTENT)
                    deeplinkType = DeepLinkType.ARTICLE_BY_ID
                    restUrl = intentUriStr
                    // With the site address followed by tudastar/cikkek/some-slug, restUrl becomes
                    // some-slug; if the prefix is written differently or is absent, restUrl stays
                    // the full URI string.
                    if (restUrl.contains("https://dkponline.hu"))
                        restUrl = restUrl.replace("https://dkponline.hu/tudastar/cikkek/", "")
                }
                intentUriStr.contains("receptek") -> {
                    splashPresenter.setLastSelectedMenuGroup(MenuGroupItem.INTERESTING_CONTENT)
                    deeplinkType = DeepLinkType.RECIPES_PER_ID
                    restUrl = intentUriStr
                    // Same stripping as for articles, using the receptek path prefix.
                    if (restUrl.contains("https://dkponline.hu"))
                        restUrl = restUrl.replace("https://dkponline.hu/receptek/", "")
                }
                // A kezdolap URI with neither earlier fragment, like any unmatched URI, becomes
                // MENU and leaves the menu group unchanged.
                intentUriStr.contains("kezdolap") -> {
                    deeplinkType = DeepLinkType.MENU
                }
                else -> {
                    deeplinkType = DeepLinkType.MENU
                }
            }

            // Only MENU links pass the raw URI on. restUrl is null for them, as it is for every
            // type except ARTICLE_BY_ID and RECIPES_PER_ID.
            if (deeplinkType == DeepLinkType.MENU)
                splashPresenter.deeplinkArrived(deeplinkType, restUrl, intentUri)
            else
                splashPresenter.deeplinkArrived(deeplinkType, restUrl, null)
        }
    }
}
