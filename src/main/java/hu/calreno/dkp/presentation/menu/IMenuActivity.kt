/*
 * Screen side of the menu, which the presenter drives to fill the grouped list, expand one group
 * by index and show the welcome dialog.
 */
package hu.calreno.dkp.presentation.menu

import hu.calreno.dkp.enums.MenuItem
import hu.calreno.dkp.presentation.base.IBaseScreen

import java.util.ArrayList
import java.util.HashMap

interface IMenuActivity : IBaseScreen {
    /**
     * Each group is an (icon resource, title) pair, and each key maps to its children as (item,
     * icon resource, title).
     */
    fun showData(groups: ArrayList<Pair<Int, String>>, list: HashMap<Pair<Int, String>, ArrayList<Triple<MenuItem, Int, String>>>,
                 isUserGuest: Boolean)
    fun expandMenuGroup(index: Int)
    fun showWelcomeDialog()
}
