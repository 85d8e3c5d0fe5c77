/*
 * Lists what the splash screen hands its presenter: a push target screen with extras or push
 * details, a parsed deep link, and the menu group to preselect. The presenter records each of
 * these and uses them to choose the next screen once login ends.
 */
package hu.calreno.dkp.presentation.splash

import android.net.Uri
import hu.calreno.dkp.enums.DeepLinkType
import hu.calreno.dkp.enums.MenuGroupItem
import hu.calreno.dkp.presentation.base.IBasePresenter
import hu.calreno.dkp.push.DkpFirebaseMessagingService

interface ISplashPresenter : IBasePresenter {
    fun pushArrived(screenToNavigate: Class<*>, screenToNavigateExtras: Array<Pair<String, String>>?, pushExternalId: String?)
    fun pushArrived(pushDetail: DkpFirebaseMessagingService.PushDetail, pushExternalId: String?)
    fun deeplinkArrived(type: DeepLinkType, restUrl: String?, intentUri: Uri?)
    fun getLastSelectedMenuGroup(): MenuGroupItem?
    fun setLastSelectedMenuGroup(value: MenuGroupItem)
}
