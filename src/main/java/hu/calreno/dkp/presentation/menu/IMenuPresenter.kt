/*
 * Presenter contract for the menu: it handles item clicks, remembers the last clicked group and
 * decides whether the welcome dialog is shown.
 */
package hu.calreno.dkp.presentation.menu

import hu.calreno.dkp.enums.MenuGroupItem
import hu.calreno.dkp.enums.MenuItem
import hu.calreno.dkp.presentation.base.IBasePresenter

interface IMenuPresenter : IBasePresenter {
    fun menuItemClicked(menuItem: MenuItem)
    var lastSelectedMenuGroup: MenuGroupItem?
    fun isNeedToShowWelcomeDialog(): Boolean
}
