/*
 * Declares the authentication contract: login, registration, profile edits, consent,
 * guest-password protection and push-token sending, plus writable slots for an arrived push,
 * deeplink or data URI. It also extends IModelConverter, so implementers supply its members too.
 * Only getGuestPassword and hasPasswordProtection return values; every other method returns Unit,
 * so their results must reach callers by other means.
 */
package hu.calreno.dkp.interactor

import android.net.Uri
import hu.calreno.dkp.model.DeeplinkModel
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import hu.calreno.dkp.stub.Gender

interface IAuthInteractor : IBaseInteractor, IModelConverter {

    /**
     * Calling logout() with no argument passes isSessionExpired = false.
     */
    fun logout(isSessionExpired: Boolean = false)
    fun increaseVisitedActivityCount()

    fun getImpressum()
    fun acceptConsent()

    fun register(email: String?, password: String?, newsAccepted: Boolean)
    fun modifyProfile(
        familyName: String?,
        givenName: String?,
        selectedGender: Gender,
        address: String?,
        birthDate: String?,
        phoneNumber: String?,
        subscribeNewsLetter: Boolean
    )

    
    fun login(email: String?, password: String?)

    fun migrateOldDatabase()

    /**
     * Any holder of the interface can read and overwrite these four nullable slots; no method here
     * sets them.
     */
    var arrivedPushExternalId: String?

    var arrivedPushDetails: DkpFirebaseMessagingService.PushDetail?

    var arrivedDeeplink: DeeplinkModel?

    var arrivedDataUri: Uri?

    fun getGuestPassword(): String?

    fun hasPasswordProtection(): Boolean

    /**
     * Unlike login, this takes a non-null password together with a separate defaultPattern.
     */
    fun validateAndSaveGuestPassword(password: String, defaultPattern: String)
    fun loginWithPasswordProtection(password: String?)

    var consent: String?

    fun sendPushToken(token: String)

    fun getConsentData()

    fun startAfterAuthFlow(token: String)

    fun tryAutoLogin()
}
