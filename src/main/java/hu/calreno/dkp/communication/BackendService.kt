/*
 * Wraps a Retrofit REST interface and turns each HTTP response into a parsed body or a thrown
 * exception, covering login, registration, profile, consent, push, document and content-sync
 * calls. Each method builds a request, runs it through the inherited execute, checks
 * isResponseSuccess and otherwise throws the error built by getResponseError. Login, register and
 * autoLogin store the returned auth token, and autoLogin deletes it on a 401. The sync calls send
 * the last stored sync date for their preferences key, falling back to the epoch, and the news
 * syncs clear that date on server errors. The Retrofit client is created on first use, so baseUrl
 * must be set before the first call.
 */
package hu.calreno.dkp.communication

import hu.belnenia.cvframeworklibrary.communication.CvBackendService
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.calreno.dkp.interactor.clientsession.ClientExceptionBuilder
import hu.calreno.dkp.stub.AcceptConsentRequest
import hu.calreno.dkp.stub.AuthenticationRequest
import hu.calreno.dkp.stub.AuthenticationResponse
import hu.calreno.dkp.stub.Gender
import hu.calreno.dkp.stub.GetConsentRequest
import hu.calreno.dkp.stub.GetConsentResponse
import hu.calreno.dkp.stub.GetDocumentRequest
import hu.calreno.dkp.stub.GetDocumentResponse
import hu.calreno.dkp.stub.LoginRequest
import hu.calreno.dkp.stub.LoginResponse
import hu.calreno.dkp.stub.LogoutRequest
import hu.calreno.dkp.stub.ModifyUserResponse
import hu.calreno.dkp.stub.PushNotificaionReadRequest
import hu.calreno.dkp.stub.RegisterPushTokenRequest
import hu.calreno.dkp.stub.RegisterRequest
import hu.calreno.dkp.stub.RegisterResponse
import hu.calreno.dkp.stub.SyncArticlesRequest
import hu.calreno.dkp.stub.SyncArticlesResponse
import hu.calreno.dkp.stub.SyncCategoriesRequest
import hu.calreno.dkp.stub.SyncCategoriesResponse
import hu.calreno.dkp.stub.SyncCouponsRequest
import hu.calreno.dkp.stub.SyncCouponsResponse
import hu.calreno.dkp.stub.SyncRecipeCategoriesRequest
import hu.calreno.dkp.stub.SyncRecipeCategoriesResponse
import hu.calreno.dkp.stub.SyncRecipeRequest
import hu.calreno.dkp.stub.SyncRecipeResponse

import java.io.IOException
import java.util.Date

import okhttp3.FormBody

import org.json.JSONObject
import org.koin.core.inject

import retrofit2.Response

/**
 * Each call throws the error from getResponseError when the response is not successful. On success
 * the body is returned as the expected response type.
 */
class BackendService : CvBackendService(), IBackendService {

    companion object {
        const val HEADER_PARAM_API_KEY = "x-api-key"

        /**
         * The backend's base URL; a host (a test, the start command) may point it at another server.
         */
        var baseUrl = "https://api.example/mobile/service/v3/"
    }

    private val clientExceptionBuilder: ClientExceptionBuilder by inject()

    /**
     * Built once, on first access, from the baseUrl value at that moment; changing baseUrl
     * afterwards does not affect this instance. The api-key header pair is attached to every
     * request made through this client.
     */
    private val service by lazy {
        buildRetrofitForService(baseUrl, arrayListOf(Pair(HEADER_PARAM_API_KEY, "YOUR_API_KEY")), true).create(IRESTService::class.java)
    }

    override fun autoLogin(authRequest: AuthenticationRequest): AuthenticationResponse {

        // OS version, platform, device model and device ID go as separate arguments; most calls
        // except modifyProfile, getDocument, the consent calls and the sync calls pass these four.
        val response = execute(service.autoLogin(getOS_VERSION(), getPLATFORM_NAME(), getDEVICE_MODEL(), getDeviceID(), authRequest))
        if (!isResponseSuccess(response)) {
            // A 401 deletes the stored auth token before the error is thrown, so the stored token
            // is gone by the time callers see the failure.
            if (response.code() == 401) {
                deleteAuthToken()
            }
            throw getResponseError(response)
        }
        val body = getResponseObject(response)
        saveAuthToken(response, body.authToken, false)
        return body
    }

    override fun sendPushToken(tokenRequest: RegisterPushTokenRequest) {

        val response = execute(service.sendPushToken(getOS_VERSION(), getPLATFORM_NAME(), getDEVICE_MODEL(), getDeviceID(), tokenRequest))
        if (isResponseSuccess(response)) {
            return
        }
        throw getResponseError(response)
    }

    override fun logout() {

        // An empty LogoutRequest is enough here; the device values are the only data sent.
        val response = execute(service.logout(getOS_VERSION(), getPLATFORM_NAME(), getDEVICE_MODEL(), getDeviceID(), LogoutRequest()))
        if (isResponseSuccess(response)) {
            return
        }
        throw getResponseError(response)
    }

    override fun register(registerRequest: RegisterRequest): RegisterResponse {

        val response = execute(service.register(getOS_VERSION(), getPLATFORM_NAME(), getDEVICE_MODEL(), getDeviceID(), registerRequest), false)

        // Backend-specific status codes for registration errors
        when (response.code()) {
            // These custom codes are checked before the generic success check; otherwise they
            // would fall through to getResponseError and lose their specific client error.
            495 -> throw clientExceptionBuilder.build("EMAIl_ALREADY_USED")
            496 -> throw clientExceptionBuilder.build("INVALID_PASSWORD")
        }

        if (!isResponseSuccess(response)) throw getResponseError(response)

        val body = getResponseObject(response)
        saveAuthToken(response, body.authToken, false)
        return body
    }

    override fun login(authorizationModel: LoginRequest): LoginResponse {

        val response = execute(service.login(getOS_VERSION(), getPLATFORM_NAME(), getDEVICE_MODEL(), getDeviceID(), authorizationModel))
        if (!isResponseSuccess(response)) throw getResponseError(response)
        val body = getResponseObject(response)
        saveAuthToken(response, body.authToken, false)
        return body
    }

    override fun modifyProfile(familyName: String?,
                               givenName: String?,
                               email: String,
                               selectedGender: Gender,
                               address: String?,
                               birthDate: String?,
                               phoneNumber: String?,
                               subscribeNewsLetter: Boolean): ModifyUserResponse {

        // Null optional fields are sent as empty strings rather than omitted, so every key is
        // always present in the JSON.
        val req = JSONObject()
        req.put("firstName", givenName ?: "")
        req.put("lastName", familyName ?: "")
        req.put("email", email)
        // The gender goes as its enum position in text, e.g. the third constant becomes "2";
        // reordering Gender changes what the backend receives.
        req.put("gender", selectedGender.ordinal.toString())
        req.put("birthDate", birthDate ?: "")
        req.put("address", address ?: "")
        req.put("phone", phoneNumber ?: "")
        // The flag is sent as the string "true" or "false", not as a JSON boolean.
        req.put("newsletterAllowed", subscribeNewsLetter.toString())

        // The whole JSON object is serialized into a single form field named "request" instead of
        // being sent as a JSON body.
        val body = FormBody.Builder().add("request", req.toString()).build()

        val response = execute(service.modifyProfile(body))
        if (!isResponseSuccess(response)) throw getResponseError(response)
        return getResponseObject(response)
    }

    @Throws(IOException::class)
    override fun getDocument(documentId: String): GetDocumentResponse {

        // The document is requested only by ID; no device values are sent.
        val response = execute(service.getDocument(GetDocumentRequest().apply { this.id = documentId }), true)
        if (!isResponseSuccess(response)) throw getResponseError(response)
        return getResponseObject(response)
    }

    override fun sendPushNotificationReadRequest(arrivedPushExternalId: String?, pushToken: String) {

        val response = execute(service.readPushNotification(getOS_VERSION(), getPLATFORM_NAME(), getDEVICE_MODEL(), getDeviceID(),
                PushNotificaionReadRequest().apply {
                    this.id = arrivedPushExternalId
                    this.pushToken = pushToken
                }), false)

        if (!isResponseSuccess(response)) throw getResponseError(response)
    }

    override fun getConsentResponse(): GetConsentResponse {

        val response = execute(service.getConsent(GetConsentRequest()), false)
        if (!isResponseSuccess(response)) throw getResponseError(response)
        return getResponseObject(response)
    }

    override fun acceptConsent() {

        val response = execute(service.acceptConsent(AcceptConsentRequest()), false)
        if (!isResponseSuccess(response)) throw getResponseError(response)
    }

    override fun syncDiscounts(): SyncCouponsResponse {

        // The request carries the last sync date stored under this key, or the epoch when none is
        // stored, which asks for everything.
        val response = execute(service.getDiscounts(SyncCouponsRequest().apply { this.lastModifyDate = getLastSyncDate("syncDiscounts") }), false)
        if (!isResponseSuccess(response)) throw getResponseError(response)
        return getResponseObject(response)
    }

    override fun getRecipeCategories(): SyncRecipeCategoriesResponse {
        val response = execute(service.getRecipeCategories(SyncRecipeCategoriesRequest().apply { this.lastModifyDate = getLastSyncDate("syncRecipesCategories") }), false)
        if (!isResponseSuccess(response)) throw getResponseError(response)
        return getResponseObject(response)
    }

    override fun getRecipes(): SyncRecipeResponse {
        val response = execute(service.getRecipes(SyncRecipeRequest().apply { this.lastModifyDate = getLastSyncDate("syncRecipes") }), false)
        if (!isResponseSuccess(response)) throw getResponseError(response)
        return getResponseObject(response)
    }

    override fun syncNewsCategories(): SyncCategoriesResponse {

        val response = execute(service.getNewsCategories(SyncCategoriesRequest().apply { this.lastModifyDate = getLastSyncDate("syncNewsCategories") }), false)
        // Only the two news syncs reset their stored date on failure; the discount and recipe
        // syncs keep theirs.
        if (!isResponseSuccess(response)) throw checkErrorAndDeleteSyncDateIfNeeded(response, "syncNewsCategories")
        return getResponseObject(response)
    }

    override fun syncNews(): SyncArticlesResponse {

        val response = execute(service.getNews(SyncArticlesRequest().apply { this.lastModifyDate = getLastSyncDate("syncNews") }), false)
        if (!isResponseSuccess(response)) throw checkErrorAndDeleteSyncDateIfNeeded(response, "syncNews")
        return getResponseObject(response)
    }

    // On server errors the stored sync dates are dropped so the next sync starts from scratch
    @Throws(IOException::class)
    private fun <T : Any> checkErrorAndDeleteSyncDateIfNeeded(response: Response<T>, vararg syncDateKey: String): MobileAppException {

        // Example: a 503 deletes the "syncNews" key, so the next syncNews sends the epoch and
        // fetches from scratch; a 404 leaves the key in place.
        if (response.code() >= 500) {
            syncDateKey.forEach { preferences.deleteKey(it) }
        }

        // The error is returned rather than thrown so the caller can write "throw
        // checkErrorAndDeleteSyncDateIfNeeded(...)".
        return getResponseError(response)
    }

    /**
     * A missing preference yields a Date with time 0, the epoch, so a first sync asks for all
     * content.
     */
    private fun getLastSyncDate(key: String): Date = preferences.getDate(key) ?: Date().apply {
        this.time = 0
    }
}
