package hu.calreno.dkp.communication

import hu.calreno.dkp.stub.AcceptConsentRequest
import hu.calreno.dkp.stub.AcceptConsentResponse
import hu.calreno.dkp.stub.AuthenticationRequest
import hu.calreno.dkp.stub.AuthenticationResponse
import hu.calreno.dkp.stub.GetConsentRequest
import hu.calreno.dkp.stub.GetConsentResponse
import hu.calreno.dkp.stub.GetDocumentRequest
import hu.calreno.dkp.stub.GetDocumentResponse
import hu.calreno.dkp.stub.LoginRequest
import hu.calreno.dkp.stub.LoginResponse
import hu.calreno.dkp.stub.LogoutRequest
import hu.calreno.dkp.stub.LogoutResponse
import hu.calreno.dkp.stub.ModifyUserResponse
import hu.calreno.dkp.stub.PushNotificaionReadRequest
import hu.calreno.dkp.stub.PushNotificaionReadResponse
import hu.calreno.dkp.stub.RegisterPushTokenRequest
import hu.calreno.dkp.stub.RegisterPushTokenResponse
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
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * ReST interfészek Retrofithez.
 */
interface IRESTService {
    /**
     * A bejelentkezést megvalósító hívás. A háttérrendszerbe a HTTP POST metódussal a login útvonalon keresztül lehet becsatlakozni.
     *
     * @param authorizationModel - A bejelentkezéshez szükséges adatokkal feltöltött objektum.
     * @return A bejelentkezés válaszát modellező objektum.
     */
    @POST("login")
    fun login(@Header("x-os-version") osVersion: String,
              @Header("x-os-type") platform: String,
              @Header("x-device-model") deviceModel: String,
              @Header("x-device-id") deviceId: String,
              @Body authorizationModel: LoginRequest): Call<LoginResponse>

    /**
     * A bejelentkezést megvalósító hívás. A háttérrendszerbe a HTTP POST metódussal az authToken útvonalon keresztül lehet becsatlakozni.
     *
     * @param authorizationModel - A bejelentkezéshez szükséges adatokkal feltöltött objektum.
     * @return A bejelentkezés válaszát modellező objektum.
     */
    @POST("authToken")
    fun autoLogin(@Header("x-os-version") osVersion: String,
                  @Header("x-os-type") platform: String,
                  @Header("x-device-model") deviceModel: String,
                  @Header("x-device-id") deviceId: String,
                  @Body authorizationModel: AuthenticationRequest): Call<AuthenticationResponse>

    /**
     * A kijelentkezést megvalósító hívás.
     *
     * @param request - A kijelentkezéshez szükséges adatokkal feltöltött objektum.
     * @return A kijelentkezés válaszát modellező objektum.
     */
    @POST("logout")
    fun logout(@Header("x-os-version") osVersion: String,
               @Header("x-os-type") platform: String,
               @Header("x-device-model") deviceModel: String,
               @Header("x-device-id") deviceId: String,
               @Body request: LogoutRequest): Call<LogoutResponse>

    /**
     * A regisztrációt megvalósító hívás.
     *
     * @param registerRequest - A regisztrációhoz szükséges adatokkal feltöltött objektum.
     * @return A regisztráció válaszát modellező objektum.
     */
    @POST("register")
    fun register(@Header("x-os-version") osVersion: String,
                 @Header("x-os-type") platform: String,
                 @Header("x-device-model") deviceModel: String,
                 @Header("x-device-id") deviceId: String,
                 @Body registerRequest: RegisterRequest): Call<RegisterResponse>

    /**
     * A kuponokat lekérő hívás.
     *
     * @param syncCouponsRequest - A frissítéshez szükséges adatokkal feltöltött objektum.
     * @return A kuponok frissítésének válaszát modellező objektum.
     */
    @POST("syncCoupons")
    fun getDiscounts(@Body syncCouponsRequest: SyncCouponsRequest): Call<SyncCouponsResponse>

    /**
     * A cikkeket lekérő hívás.
     *
     * @param sync - A frissítéshez szükséges adatokkal feltöltött objektum.
     * @return A cikkek frissítésének válaszát modellező objektum.
     */
    @POST("syncArticles")
    fun getNews(@Body sync: SyncArticlesRequest): Call<SyncArticlesResponse>

    /**
     * A cikkek kategóriáit lekérő hívás.
     *
     * @param sync - A frissítéshez szükséges adatokkal feltöltött objektum.
     * @return A cikk kategóriák frissítésének válaszát modellező objektum.
     */
    @POST("syncCategories")
    fun getNewsCategories(@Body sync: SyncCategoriesRequest): Call<SyncCategoriesResponse>

    /**
     * A receptkategóriákat lekérő hívás.
     *
     * @param sync - A frissítéshez szükséges adatokkal feltöltött objektum.
     * @return A receptkategóriák frissítésének válaszát modellező objektum.
     */
    @POST("syncrecipecategories")
    fun getRecipeCategories(@Body sync: SyncRecipeCategoriesRequest): Call<SyncRecipeCategoriesResponse>

    /**
     * A recepteket lekérő hívás.
     *
     * @param sync - A frissítéshez szükséges adatokkal feltöltött objektum.
     * @return A receptek frissítésének válaszát modellező objektum.
     */
    @POST("syncrecipes")
    fun getRecipes(@Body sync: SyncRecipeRequest): Call<SyncRecipeResponse>

    /**
     * The body is a raw OkHttp RequestBody, so Retrofit sends the bytes and content type exactly
     * as the caller built them, instead of serializing a typed request object the way the other
     * calls do. Unlike login, autoLogin, logout, register, readPushNotification and sendPushToken,
     * this declaration passes none of the x-os-version, x-os-type, x-device-model or x-device-id
     * headers. The path has no leading slash, so Retrofit resolves it relative to the base URL, as
     * with every path here. The returned Call sends nothing until execute or enqueue runs, and one
     * Call can run only once, so a retry needs clone().
     */
    @POST("modifyUser")
    fun modifyProfile(@Body formBody: RequestBody): Call<ModifyUserResponse>

    /**
     * A háttérrendszerbe a HTTP POST metódussal a notifications útvonalon keresztül lehet olvasottnak jelölni egy push üzenetet.
     *
     * @param readPushNotification - A push notifikáció olvasottsági értékét balírni képes objektum.
     * @return A push notifikáció olvasottságát visszaigazoló objektum.
     */
    @POST("notifications")
    fun readPushNotification(@Header("x-os-version") osVersion: String,
                             @Header("x-os-type") platform: String,
                             @Header("x-device-model") deviceModel: String,
                             @Header("x-device-id") deviceId: String,
                             @Body readPushNotification: PushNotificaionReadRequest): Call<PushNotificaionReadResponse>

    /** A HTTP POST metódussal a getConsent útvonalon keresztül lehet lekérni a beleegyezés szöveget.
     *
     * @param getConsentRequest - A bejelentkezett felhasználó azonosítója és a használt nyelv
     * @return A beleegyezés szöveget tartalmazó objektum
     */
    @POST("getConsent")
    fun getConsent(@Body getConsentRequest: GetConsentRequest): Call<GetConsentResponse>

    /** A HTTP POST metódussal az acceptConsent útvonalon keresztül lehet beállítani, hogy a felhasználó elfogadta/elutasította a beleegyezés szövegét.
     *
     * @param acceptConsentRequest - A bejelentkezett felhasználó azonosítója, a válasz a beleegyezés szövegre és a használt nyelv
     * @return A beleegyezés szöveget tartalmazó objektum
     */
    @POST("acceptConsent")
    fun acceptConsent(@Body acceptConsentRequest: AcceptConsentRequest): Call<AcceptConsentResponse>

    /** A HTTP POST metódussal a document útvonalon keresztül lehet lekérni valamelyik dokumentációt, amely az útvonalhoz meg van határozva.
     *
     * @param getDocumentRequest - A bejelentkezett felhasználó azonosítója, a kiválasztott dokumentáció kategóriája és a használt nyelve
     * @return A kérelemre válaszolt dokumentáció objektum
     */
    @POST("document")
    fun getDocument(@Body getDocumentRequest: GetDocumentRequest): Call<GetDocumentResponse>

    /** A HTTP POST metódussal a registerPushToken útvonalon keresztül lehet a háttérrendszerben beregisztálni az eszközünket.
     *
     * @param tokenRequest - Az eszköz azonosítója, és a hozzá tartozó felbélyegzett push token
     * @return A kérelemre válaszolt objektum
     */
    @POST("registerPushToken")
    fun sendPushToken(@Header("x-os-version") osVersion: String,
                      @Header("x-os-type") platform: String,
                      @Header("x-device-model") deviceModel: String,
                      @Header("x-device-id") deviceId: String,
                      @Body tokenRequest: RegisterPushTokenRequest): Call<RegisterPushTokenResponse>
}
