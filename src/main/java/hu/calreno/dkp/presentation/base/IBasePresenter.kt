package hu.calreno.dkp.presentation.base

import android.net.Uri

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.push.DkpFirebaseMessagingService

interface IBasePresenter : ICvPresenter {
    /**
     * BaseActivity reads hasSession and isGuestMode to decide whether back navigation from an
     * entry screen goes to the menu.
     */
    val hasSession: Boolean
    fun isGuestMode(): Boolean

    /**
     * Push értesítés dialog megjelenítése.
     *
     */
    fun showPushDialog(pushDetail: DkpFirebaseMessagingService.PushDetail)

    /**
     * Kilépés button megnyomásának eseménye.
     *
     */
    fun logoutClicked()

    /**
     * Visszaküldi a viewnak, hogy a meréshez importálandó fájl rendelkezésre áll.
     *
     * @param data
     *              tartalma
     */
    fun measurementFileDetected(data: Uri)

    /**
     * Ellenőrzi, hogy létrejött-e el az applikációban a session.
     *
     */
    fun checkSession()
}
