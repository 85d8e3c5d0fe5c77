/*
 * Screen contract for rendering settings by guest status and sync availability.
 */
package hu.calreno.dkp.presentation.settings

import hu.calreno.dkp.presentation.base.IBaseScreen

interface ISettingsActivity : IBaseScreen {

    fun showData(isUserGuest: Boolean, isSyncEnabled: Boolean?)
}
