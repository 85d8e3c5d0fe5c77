/*
 * Builds the grouped main menu and turns menu taps into screen navigation. getGroups supplies the
 * ordered (icon, label) group headers and the lazy items map links each header to its (item, icon,
 * label) children; configureScreen hands both to the screen, along with the guest flag. On each
 * configure it also consumes pending push, deeplink and data-file state from authInteractor,
 * re-expands the last chosen group and may show a one-time welcome dialog. menuItemClicked picks
 * the target activity and any extras.
 */
package hu.calreno.dkp.presentation.menu

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MenuGroupItem
import hu.calreno.dkp.enums.MenuItem
import hu.calreno.dkp.interactor.IMeasurementInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.calculator.bmi.BMIActivity
import hu.calreno.dkp.presentation.calculator.findrisk.FindriskActivity
import hu.calreno.dkp.presentation.datahandling.DataHandlingActivity
import hu.calreno.dkp.presentation.discount.DiscountActivity
import hu.calreno.dkp.presentation.impressum.ImpressumActivity
import hu.calreno.dkp.presentation.measurement.avaragebloodsugar.AverageBloodSugarMeasurementActivity
import hu.calreno.dkp.presentation.measurement.graph.MeasurementGraphActivity
import hu.calreno.dkp.presentation.measurement.list.MeasurementListActivity
import hu.calreno.dkp.presentation.news.list.NewsListActivity
import hu.calreno.dkp.presentation.onboard.OnboardingActivity
import hu.calreno.dkp.presentation.quickhelp.QuickHelpActivity
import hu.calreno.dkp.presentation.recipe.list.RecipeListActivity
import hu.calreno.dkp.presentation.reminder.examination.ExaminationReminderActivity
import hu.calreno.dkp.presentation.reminder.insulin.InsulinReminderActivity
import hu.calreno.dkp.presentation.reminder.pill.PillReminderActivity
import hu.calreno.dkp.presentation.reminder.recipe.RecipeReminderActivity
import org.koin.core.inject

class MenuPresenter : BasePresenter(), IMenuPresenter {

    /**
     * Written from outside this class; configureScreen uses its ordinal as the group index to
     * expand, and choosing login resets it to null.
     */
    override var lastSelectedMenuGroup: MenuGroupItem? = null

    private val measurementInteractor: IMeasurementInteractor by inject()

    /**
     * The list order is the display order, because the items map below is a HashMap and keeps no
     * order of its own. A guest gets eight groups with the login entry at index 0, others get
     * seven.
     */
    private fun getGroups(): ArrayList<Pair<Int,String>> {
        var groups = ArrayList<Pair<Int,String>>()
        if (ClientSession.isUserGuest) {
            groups.add(Pair(R.drawable.ic_settings_personal_data,context.getString(R.string.login_per_register)))
        }
        groups.add(Pair(R.drawable.ic_measurement,context.getString(R.string.menu_item_group_measurements)))
        groups.add(Pair(R.drawable.ic_discount,context.getString(R.string.menu_item_group_discounts)))
        groups.add(Pair(R.drawable.ic_content,context.getString(R.string.menu_item_group_news_and_recipes)))
        groups.add(Pair(R.drawable.ic_reminders_blue,context.getString(R.string.menu_item_group_reminders)))
        groups.add(Pair(R.drawable.ic_calculator,context.getString(R.string.menu_item_group_calculators)))
        groups.add(Pair(R.drawable.ic_quick_help,context.getString(R.string.menu_item_group_quick_help)))
        groups.add(Pair(R.drawable.ic_general_info,context.getString(R.string.menu_item_group_general_data)))

        return groups
    }

    // Guests get an extra leading login/registration group, which shifts the group indexes by one
    private val items: HashMap<Pair<Int,String>,java.util.ArrayList<Triple<MenuItem, Int, String>>> by lazy {
        // Keys come from fresh getGroups calls, but Pair is a data class, so they equal the pairs
        // the screen receives as long as guest state and labels have not changed. The map is built
        // once, on first use, so it keeps the guest state of that moment.
        HashMap<Pair<Int,String>,ArrayList<Triple<MenuItem, Int, String>>>().apply {
            var i = 0
            if (ClientSession.isUserGuest) {
                // The login group has no children; tapping it is handled by the screen.
                put(getGroups()[i++], arrayListOf())
            }
            put(getGroups()[i++], arrayListOf(
                Triple(MenuItem.MEASUREMENT_GRAPH,
                    R.drawable.ic_droplet_blue,
                    context.getString(R.string.menu_item_measure)
                ),
                Triple(MenuItem.MEASUREMENT_LIST,
                    R.drawable.ic_list_blue,
                    context.getString(R.string.menu_item_measure_list)
                )))
            // Discount group, left without child items.
            put(getGroups()[i++], arrayListOf())
            put(getGroups()[i++], arrayListOf(
                Triple(
                    MenuItem.NEWS,
                    R.drawable.ic_articles_header,
                    context.getString(R.string.menu_item_news)
                ),
                Triple(
                    MenuItem.RECIPES,
                    R.drawable.ic_recipes,
                    context.getString(R.string.menu_item_recipes)
                )
            ))
            put(getGroups()[i++], arrayListOf(
                Triple(
                    MenuItem.REMINDER_PILL,
                    R.drawable.ic_pill,
                    context.getString(R.string.menu_item_reminder_pill)
                ),
                Triple(
                    MenuItem.REMINDER_RECIPE,
                    R.drawable.ic_reminder_recipe,
                    context.getString(R.string.menu_item_reminder_recipe)
                ),
                Triple(
                    MenuItem.REMINDER_EXAMINATION,
                    R.drawable.ic_annual,
                    context.getString(R.string.menu_item_reminder_examination)
                ),
                Triple(
                    MenuItem.REMINDER_INSULIN,
                    R.drawable.ic_insulin,
                    context.getString(R.string.menu_item_reminder_insulin)
                )
            ))
            put(getGroups()[i++], arrayListOf(
                Triple(
                    MenuItem.FINDRISK,
                    R.drawable.ic_findrisk,
                    context.getString(R.string.menu_item_findrisk)
                ),
                Triple(
                    MenuItem.BMI,
                    R.drawable.ic_bmi,
                    context.getString(R.string.menu_item_reminder_bmi)
                )
            ))
            // Quick help group, also left without children.
            put(getGroups()[i++], arrayListOf())
            put(getGroups()[i++], arrayListOf(
                Triple(MenuItem.IMPRESSUM,
                    R.drawable.ic_impressum,
                    context.getString(R.string.menu_item_impressum)
                ),
                Triple(MenuItem.DATA_HANDLING,
                    R.drawable.ic_security,
                    context.getString(R.string.menu_item_reminder_data_handling)
                )
            ))
        }
    }

    override fun configureScreen() {
        super.configureScreen()
        (screen as? IMenuActivity)?.showData(this.getGroups(), items, ClientSession.isUserGuest)

        // A pending push is shown and cleared; only when there is none is a pending deeplink
        // cleared, so both are never consumed in one pass.
        authInteractor.arrivedPushDetails?.run {
            showPushDialog(this)
            authInteractor.arrivedPushDetails = null
        } ?: authInteractor.arrivedDeeplink?.let {
            authInteractor.arrivedDeeplink = null
        }

        // Unlike the push and deeplink, the data URI is not cleared here, so it is passed on again
        // on every configure until other code resets it.
        authInteractor.arrivedDataUri?.let {
            measurementFileDetected(it)
        }

        lastSelectedMenuGroup?.let {
            (screen as? IMenuActivity)?.expandMenuGroup(it.ordinal)
        }

        // Guests never see the welcome dialog and never trigger its saved flag, so it can still
        // appear after they log in.
        if (!ClientSession.isUserGuest) {
            if (isNeedToShowWelcomeDialog()) {
                (screen as? IMenuActivity)?.showWelcomeDialog()
            }
        }
    }

    override fun menuItemClicked(menuItem: MenuItem) {
        // Login leaves the menu with navigateWithFinish instead of opening on top of it; the extra
        // carries only its key, with an empty value.
        if (menuItem == MenuItem.LOGIN_REGISTRATION){
            lastSelectedMenuGroup = null
            screen?.navigateWithFinish(OnboardingActivity::class.java,
                extras = *arrayOf("FORCE_TO_STAY_STAY_ONBOARDING" to ""))
            return
        }

        // For a logged-in user, the current user is selected before any measurement screen opens,
        // so it can show that user's data.
        if (!isGuestMode() && (menuItem == MenuItem.MEASUREMENT_LIST || menuItem == MenuItem.MEASUREMENT_GRAPH || menuItem == MenuItem.AVERAGE_BLOOD_SUGAR)) {
            measurementInteractor.selectedCurrentUser()
        }

        // Only the data handling screen gets an extra, and it is passed as a key with an empty
        // value.
        val payloads = if (menuItem == MenuItem.DATA_HANDLING) {
            arrayOf<Pair<String,Any>>("DATA_HANDLING_READ_ONLY" to "")
        } else {
            arrayOf<Pair<String,Any>>()
        }
        screen?.navigate(
            when (menuItem) {
                MenuItem.MEASUREMENT_LIST -> MeasurementListActivity::class.java
                MenuItem.MEASUREMENT_GRAPH -> MeasurementGraphActivity::class.java
                MenuItem.AVERAGE_BLOOD_SUGAR -> AverageBloodSugarMeasurementActivity::class.java
                MenuItem.DISCOUNT -> DiscountActivity::class.java
                MenuItem.NEWS -> NewsListActivity::class.java
                MenuItem.RECIPES -> RecipeListActivity::class.java
                MenuItem.REMINDER_PILL -> PillReminderActivity::class.java
                MenuItem.REMINDER_RECIPE -> RecipeReminderActivity::class.java
                MenuItem.REMINDER_EXAMINATION -> ExaminationReminderActivity::class.java
                MenuItem.REMINDER_INSULIN -> InsulinReminderActivity::class.java
                MenuItem.FINDRISK -> FindriskActivity::class.java
                MenuItem.BMI -> BMIActivity::class.java
                MenuItem.QUICK_HELP -> QuickHelpActivity::class.java
                MenuItem.IMPRESSUM -> ImpressumActivity::class.java
                else -> DataHandlingActivity::class.java
            }, *payloads)
    }

    override fun isNeedToShowWelcomeDialog(): Boolean {
        // apply returns the stored flag unchanged, so the result is its negation. On the first
        // call the flag is false, so the call saves true and returns true; later calls return
        // false. Calling this method therefore marks the dialog as shown.
        return !preferences.getBoolDefaultFalse("HAS_WELCOME_DIALOG_SHOWED")!!.apply {
            if (!this) {
                preferences.saveBool("HAS_WELCOME_DIALOG_SHOWED", true)
            }
        }
    }

    override fun detachScreen() {
        // Clears any deeplink that is still pending, so it is not carried into the next screen
        // that configures this presenter.
        authInteractor.arrivedDeeplink?.let {
            authInteractor.arrivedDeeplink = null
        }

        super.detachScreen()
    }
}
