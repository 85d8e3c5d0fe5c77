/*
 * Shows the app menu as an expandable list of groups and items, and routes clicks to the injected
 * menu presenter. The presenter fills the list through showData, which hands the groups and
 * children to MenuListAdapter, installs the click and expand listeners, and then attaches the
 * adapter. Item clicks and some group clicks become menuItemClicked calls, and every group click
 * also records the matching MenuGroupItem. Logout, settings and the welcome dialog are wired here
 * too, and the dialog leads either to the average blood sugar item or to a tutorial.
 */
package hu.calreno.dkp.presentation.menu

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.MenuGroupItem
import hu.calreno.dkp.enums.MenuItem
import hu.calreno.dkp.enums.TutorialType
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.settings.SettingsActivity
import hu.calreno.dkp.presentation.tutorial.TutorialActivity

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_menu.*
import org.koin.android.ext.android.inject

class MenuActivity : BaseActivity(), IMenuActivity {

    // region local properties

    private val menuPresenter: IMenuPresenter by inject()
    /**
     * The adapter is created on first use and is then reused by every later showData call.
     */
    private val menuAdapter by lazy { MenuListAdapter(this) }
    /**
     * The value -1 means no group has been expanded yet, so the first expansion collapses nothing.
     */
    private var lastExpandedPosition = -1

    // endregion

    // region overrides

    override fun getScreenName(): String = getLanguageString(R.string.analytics_screen_menu)

    override fun getPresenter(): ICvPresenter {
        return menuPresenter
    }

    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_menu)

        ivLogout.setOnClickListener {
            // The remembered group is cleared before logout, so a later menu does not reopen it.
            menuPresenter.lastSelectedMenuGroup = null
            menuPresenter.logoutClicked()
        }
        ivSettings.setOnClickListener { navigate(SettingsActivity::class.java) }
    }

    // endregion

    // region IMenuActivity

    override fun showData(groups: ArrayList<Pair<Int, String>>, list: HashMap<Pair<Int, String>, ArrayList<Triple<MenuItem, Int, String>>>, isUserGuest: Boolean) {
        menuAdapter.groups = groups
        menuAdapter.list = list

        // A child click forwards the child's MenuItem, and nothing happens when getChild finds no
        // child at that position.
        elvMenuItems.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            menuAdapter.getChild(groupPosition, childPosition)?.let { child ->
                child.first?.let {
                    menuPresenter.menuItemClicked(it)
                }
            }
            // Returning false leaves the click unconsumed, so the list's default handling still
            // runs.
            return@setOnChildClickListener false
        }

        // The group position indexes MenuGroupItem.values(), so groups must follow the enum's
        // order. A guest's extra leading group pushes the last group past the enum: none is kept.
        elvMenuItems.setOnGroupClickListener { _, _, groupPosition, _ ->
            menuPresenter.lastSelectedMenuGroup = MenuGroupItem.values().getOrNull(groupPosition)
            val groupString = menuAdapter.getGroup(groupPosition).second
            // Groups are matched by their displayed title, so these groups act as direct items
            // only while their titles equal these language strings.
            when (groupString) {
                getLanguageString(R.string.menu_item_group_discounts) -> {
                    menuPresenter.menuItemClicked(MenuItem.DISCOUNT)
                }
                getLanguageString(R.string.menu_item_group_quick_help) -> {
                    menuPresenter.menuItemClicked(MenuItem.QUICK_HELP)
                }
                getLanguageString(R.string.login_per_register) -> {
                    menuPresenter.menuItemClicked(MenuItem.LOGIN_REGISTRATION)
                }
            }
            // Returning false lets the list still expand or collapse the clicked group.
            return@setOnGroupClickListener false
        }

        // only one group is kept expanded at a time
        elvMenuItems.setOnGroupExpandListener { groupPosition ->
            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                // For example, expanding group 2 while group 0 is open collapses group 0 and then
                // records 2.
                elvMenuItems.collapseGroup(lastExpandedPosition)
            }
            lastExpandedPosition = groupPosition
        }

        // The adapter is attached only after its data and listeners are set.
        elvMenuItems.setAdapter(menuAdapter)

        if (isUserGuest) {
            // For a guest the logout button is hidden, and this code never makes it visible again.
            ivLogout.visibility = View.GONE
        }
    }

    override fun expandMenuGroup(index: Int) {
        elvMenuItems.expandGroup(index)
    }

    override fun showWelcomeDialog() {
        // The buttons are added with setButton on the built dialog, which is why the result of
        // buildDialog is cast to AlertDialog.
        val dialog = (buildDialog(title = getString(R.string.accu_chek_instant),
                message = getString(R.string.do_you_have_accu_chek_instant)) as AlertDialog).apply {
            setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.i_have)) { _, _ ->
                this.dismiss()
                menuPresenter.menuItemClicked(MenuItem.AVERAGE_BLOOD_SUGAR)
            }
            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.not_yet)) { _, _ ->
                this.dismiss()
                // The tutorial type is passed as the enum's name under the "tutorialType" key.
                navigate(TutorialActivity::class.java, Pair("tutorialType", TutorialType.GET_TO_KNOW_ACCU_CHEK.name))
            }
        }

        dialog.show()
    }

    // endregion
}
