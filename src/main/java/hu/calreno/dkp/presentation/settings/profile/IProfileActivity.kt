/*
 * Screen contract the presenter uses to fill the profile form from a User.
 */
package hu.calreno.dkp.presentation.settings.profile

import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.stub.User

interface IProfileActivity: IBaseScreen {
    fun showData(user: User)
}
