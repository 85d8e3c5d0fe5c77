/*
 * Declares the backend operations the app uses, grouped into authentication and profile, consent,
 * push, document and content sync. BackendService implements the calls shown there, and each
 * reports a failed response by throwing.
 */
package hu.calreno.dkp.communication

import hu.calreno.dkp.stub.AuthenticationRequest
import hu.calreno.dkp.stub.AuthenticationResponse
import hu.calreno.dkp.stub.Gender
import hu.calreno.dkp.stub.GetConsentResponse
import hu.calreno.dkp.stub.GetDocumentResponse
import hu.calreno.dkp.stub.LoginRequest
import hu.calreno.dkp.stub.LoginResponse
import hu.calreno.dkp.stub.ModifyUserResponse
import hu.calreno.dkp.stub.RegisterPushTokenRequest
import hu.calreno.dkp.stub.RegisterRequest
import hu.calreno.dkp.stub.RegisterResponse
import hu.calreno.dkp.stub.SyncArticlesResponse
import hu.calreno.dkp.stub.SyncCategoriesResponse
import hu.calreno.dkp.stub.SyncCouponsResponse
import hu.calreno.dkp.stub.SyncRecipeCategoriesResponse
import hu.calreno.dkp.stub.SyncRecipeResponse

import java.io.IOException

interface IBackendService {

    // Authentication
    fun autoLogin(authRequest: AuthenticationRequest): AuthenticationResponse
    /**
     * Returns the parsed login body after its auth token has been stored.
     */
    fun login(authorizationModel: LoginRequest): LoginResponse
    fun logout()
    fun register(registerRequest: RegisterRequest): RegisterResponse
    fun modifyProfile(familyName: String?, givenName: String?, email: String, selectedGender: Gender, address: String?, birthDate: String?, phoneNumber: String?, subscribeNewsLetter: Boolean): ModifyUserResponse
    /**
     * Returns the stored auth token or null; the flag selects the prefixed form.
     */
    fun getAuthToken(isBearerPrefixNeeded: Boolean): String?
    fun deleteAuthToken()
    fun getConsentResponse(): GetConsentResponse
    fun acceptConsent()

    // Push
    fun sendPushToken(tokenRequest: RegisterPushTokenRequest)
    /**
     * The push ID may be null; the push token is required.
     */
    fun sendPushNotificationReadRequest(arrivedPushExternalId: String?, pushToken: String)

    // Document
    @Throws(IOException::class)
    fun getDocument(documentId: String): GetDocumentResponse

    // Sync
    fun syncDiscounts(): SyncCouponsResponse
    /**
     * The news syncs send the last stored sync date, and on a server error that date is cleared.
     */
    fun syncNews(): SyncArticlesResponse
    fun syncNewsCategories(): SyncCategoriesResponse
    fun getRecipes(): SyncRecipeResponse
    fun getRecipeCategories(): SyncRecipeCategoriesResponse

}
