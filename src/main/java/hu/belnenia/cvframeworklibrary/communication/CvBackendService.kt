/*
 * Provides a base for Retrofit backend services: it builds an OkHttp client that stamps auth, app
 * version, language and custom headers onto every request, then builds Retrofit over it with
 * Jackson conversion. Calls run synchronously through execute, which posts loader show/hide events
 * on the EventBus, reports request and response to App Center, and turns transport failures into
 * backend exceptions. Error bodies are parsed into MobileAppException or a caller-given type. The
 * auth token and cookies live in injected preferences: saveAuthToken writes them, and the
 * interceptor reads the token on every request. buildRetrofitForService must run first so that
 * baseUrl is set for the analytics URL stripping.
 */
package hu.belnenia.cvframeworklibrary.communication

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.analytics.EventProperties
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.CvApplication
import hu.belnenia.cvframeworklibrary.communication.cookie.AddCookiesInterceptor
import hu.belnenia.cvframeworklibrary.communication.cookie.ReceivedCookiesInterceptor
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.event.EventShowLoader
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.cvframeworklibrary.utility.FileHelper
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Every dependency is resolved lazily through Koin on first access, so the Koin graph must provide
 * each of these types before a subclass touches them.
 */
open class CvBackendService: KoinComponent {

    protected val objectMapper: ObjectMapper by inject()
    protected val backendExceptionBuilder: BackendExceptionBuilder by inject()
    protected val networkHelper: CvNetworkHelper by inject()
    protected val eventBus: EventBus by inject()
    protected val preferences: IPreferences by inject()
    protected val context: Context by inject()
    protected val jsonHelper: JSONHelper by inject()

    /**
     * Used for the connect, read and write timeouts, but read only when createHttpClient runs, so
     * an override affects only clients built afterwards.
     */
    protected open val requestTimeoutSec: Long = 20
    protected fun getOS_VERSION() = CvApplication.osVersion
    protected fun getDEVICE_MODEL() = CvApplication.deviceModel
    protected fun getPLATFORM_NAME() = "Android"
    //region Request header parameter names
    private val HEADER_PARAM_TOKEN_KEY = "Authorization"
    private val HEADER_PARAM_APP_VERSION = "x-app-version"
    private val HEADER_PARAM_LANGUAGE = "Accept-Language"
    private val BEARER = "Bearer"
    /**
     * The trailing space matters: getAuthToken prepends this, so a stored token "abc" is sent as
     * "Bearer abc".
     */
    private val HEADER_TOKEN_PARAMETER_PREFIX = "$BEARER "
    //endregion
    companion object {
        //region Shared preference key constants
        const val AUTH_TOKEN = "JWT_TOKEN"
        const val DEVICE_ID = "DEVICE_ID"
        const val PUSH_TOKEN = "PUSH_TOKEN"
        //endregion
        //region Request header parameter names
        const val HEADER_PARAM_DEVICE_ID = "x-device-id"
        const val HEADER_PARAM_DEVICE_MODEL = "x-device-model"
        const val HEADER_PARAM_PLATFORM = "x-os-type"
        const val HEADER_PARAM_OS_VERSION = "x-os-version"
        //endregion
    }
    /**
     * Holds the normalized base URL of the most recently built Retrofit; each build overwrites it.
     * Analytics reporting strips it from URLs so events carry only the relative path.
     */
    private var baseUrl = ""

    /**
     * One-shot flag, so "JWT token loaded" is logged only on the first successful token read of
     * this instance.
     */
    private var isNeedToLogJWTToken = true

    //region Cookie storing
    private val addCookiesInterceptor: AddCookiesInterceptor by inject()
    private val receivedCookiesInterceptor: ReceivedCookiesInterceptor by inject()
    //endregion

    //region Service lifecycle functions
    protected open fun buildRetrofitForService(baseUrl: String, customHeaders: ArrayList<Pair<String, String>>? = null, authWithCookies: Boolean = false): Retrofit {
        // Rejects a blank URL with a MobileAppException whose fault is BAD_BASE_URL, instead of
        // the builder's own error.
        if(baseUrl.isBlank()) {
            val exception =  MobileAppException()
            exception.fault = "BAD_BASE_URL"
            exception.technicalMessage = "Base url is empty"
            throw exception
        }
        val retrofit =  Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient(customHeaders, authWithCookies))
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build()

        this.baseUrl = retrofit.baseUrl().toString()
        return retrofit
    }
    //endregion

    //region Response handling

    protected open fun <T> getResponseObjectNullable(response: Response<T>): T? {
        // Null for non-2xx responses and for responses without a body.
        return response.body()
    }

    protected open fun <T> getResponseObject(response: Response<T>): T {
        // Throws NullPointerException when the body is null, so callers check isResponseSuccess
        // first.
        return response.body()!!
    }
    @Throws(IOException::class)
    protected open fun <T> getResponseErrorNullable(response: Response<T>, inlineErrorCodes: ArrayList<Int> = arrayListOf()): MobileAppException? {
        // Successful responses carry no error body, so they yield null rather than an exception.
        if(response.errorBody() == null) return null
        return getResponseError(response, inlineErrorCodes)
    }

    @Throws(IOException::class)
    protected open fun <T> getResponseError(response: Response<T>, inlineErrorCodes: ArrayList<Int> = arrayListOf()): MobileAppException {
        val exception =  MobileAppException()
        val errorBody = response.errorBody()!!
        // string() consumes the body stream, so a second read of this error body fails. That is
        // why getResponseErrorObject peeks instead.
        val errorBodyStr = errorBody.string()
        try {
            // Requires all three keys. A non-JSON body or a missing key throws JSONException and
            // falls back to the HTTP code, e.g. a 502 HTML page becomes build("502", "<html>...").
            val jsonObject = JSONObject(errorBodyStr)
            exception.fault = jsonObject.getString("fault")
            exception.userMessage = jsonObject.getString("userMessage")
            exception.technicalMessage = jsonObject.getString("technicalMessage")
        }catch (ex: JSONException) {
            return backendExceptionBuilder.build(response.code().toString(), errorBodyStr)
        }
        CvLogger.log("Fault: ${exception.fault ?: "-"}, User message: ${exception.userMessage ?: "-"}, Technical message: ${exception.technicalMessage ?: "-"}")
        // Marks the error as inline when the status is listed, e.g. inlineErrorCodes [400, 409]
        // with status 409 gives true.
        val isInlineErrorMessage = inlineErrorCodes.isNotEmpty() && inlineErrorCodes.contains(response.code())
        // technicalMessage only goes to the log above. The built exception gets fault and
        // userMessage.
        return backendExceptionBuilder.build(exception.fault ?: "", exception.userMessage ?: "", isInlineErrorMessage)
    }

    @Throws(IOException::class)
    protected open fun <T> getResponseErrorObjectNullable(response: Response<T>, cls: Class<T?>, inlineErrorCodes: ArrayList<Int> = arrayListOf()): T? {
        if(response.errorBody() == null) return null
        val errorBody = response.errorBody()!!
        val errorBodyStr = errorBody.string()
        return try {
            jsonHelper.convertJSONToObject(errorBodyStr, cls)!!
        }catch (ex: Exception) {
            null
        }
    }

    protected open fun <T> getResponseErrorObject(response: Response<T>, cls: Class<T?>): T {
        // Throws NullPointerException when there is no error body, so this suits only failed
        // responses.
        val errorBody = response.errorBody()!!
        // Read through a peek, so getResponseError below can still read the body.
        val errorBodyStr = errorBody.source().peek().readUtf8()
        return try {
            jsonHelper.convertJSONToObject(errorBodyStr, cls)!!
        }catch (ex: Exception) {
            // On any conversion failure, the generic error parsing takes over and its exception is
            // thrown.
            throw getResponseError(response)
        }
    }
    //endregion

    //region Request execution
    /**
     * Execute retrofit call.
     * Any failure of the call is converted into a backend exception.
     * */
    protected open fun <T> execute(call: Call<T>, showLoader: Boolean = true, logResponseToFile: Boolean = false): Response<T> {
        // The loader show event is paired with a hide event on every exit path below.
        if (showLoader) {
            eventBus.post(EventShowLoader())
        }
        val request = call.request()
        // Reported before sending, so a failing call still logs a request event with no matching
        // response event.
        sendRequestToAppCenter(request)
        val response: Response<T>
        try {
            // Blocks the calling thread until a response or a timeout. Non-2xx statuses are not
            // exceptions here; they return normally for the caller to inspect.
            response = call.execute()
            sendResponseToAppCenter(response)
        } catch (noInternetException: UnknownHostException) {
            if (showLoader) {
                eventBus.post(EventHideLoader())
            }
            throw backendExceptionBuilder.build("NO_INTERNET_CONNECTION_REQUEST")
        } catch (ex: Exception) {
            if (showLoader) {
                eventBus.post(EventHideLoader())
            }
            if (ex is SocketTimeoutException) {
                CvLogger.log("SocketTimeout: " + call.request().url())
            }
            CvLogger.log(ex)
            throw backendExceptionBuilder.build("REQUEST_ERROR", "")
        }

        //Step two if no exception - Hide loader, produce logs
        if (showLoader) {
            eventBus.post(EventHideLoader())
        }

        if (logResponseToFile && CvApplication.buildTypeIsDebug) {
            // The error body is read through peek so the caller can still parse it. The success
            // body is appended via the converted object's toString.
            val logText: String = StringBuilder()
                    .append("Request URL: ").append(request.method()).append(" ").append(request.url()).append("\n")
                    .append("Response code: ").append(response.code()).append("\n")
                    .append("Response error body:\n").append(response.errorBody()?.source()?.peek()?.readUtf8()).append("\n")
                    .append("Response body:\n").append(response.body()).toString()
            val logFilePath = FileHelper.downloadFolder
            // The millisecond timestamp in the name keeps one file per call. The log line appears
            // only when a download folder exists and file creation returns non-null.
            if (logFilePath != null && FileHelper.create(logText, "CVResponseLog_" + Date().time + ".txt", logFilePath, "CVResponseLog") != null) {
                CvLogger.log("Response log file created!")
            }
        }
        return response
    }
    //endregion

    //region HTTP Client
    private fun createHttpClient(customHeaders: ArrayList<Pair<String, String>>? = null, authWithCookies: Boolean = false): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // Full request/response logging (including the auth header) only in debug builds
        loggingInterceptor.level = if (CvApplication.buildTypeIsDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // HTTP/2 is preferred with HTTP/1.1 as fallback; OkHttp requires HTTP_1_1 to be in this
        // list.
        val protocols = arrayListOf(Protocol.HTTP_2, Protocol.HTTP_1_1)
        // Redirects are disabled, so 3xx responses reach the caller as they are and count as
        // failures unless listed in isResponseSuccess.
        val builder = OkHttpClient.Builder()
                .connectTimeout(requestTimeoutSec, TimeUnit.SECONDS)
                .readTimeout(requestTimeoutSec, TimeUnit.SECONDS)
                .writeTimeout(requestTimeoutSec, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor { chain: Interceptor.Chain ->
                    val request = chain.request()
                    // Read per request, so a token saved after the client was built is still sent
                    // without rebuilding Retrofit.
                    val authToken = getAuthToken()
                    // Keeps the first three characters, e.g. "1.4.7" becomes "1.4", so appVersion
                    // needs at least three characters.
                    val appVersion = CvApplication.appVersion.substring(0..2)
                    val newRequest = request.newBuilder()

                    //region Custom headers
                    customHeaders?.let { customHeaders ->
                        customHeaders.forEach {
                            // Pairs with a blank name or value are skipped. addHeader appends
                            // rather than replaces, so a name already on the request is sent
                            // twice.
                            if(!it.first.isBlank() && !it.second.isBlank()) {
                                newRequest.addHeader(it.first, it.second)
                            }
                        }
                    }
                    //endregion


                    //Always append parameters if authToken is saved, and cookie based authentication is not set.
                    if(authToken != null && !authWithCookies) newRequest.addHeader(HEADER_PARAM_TOKEN_KEY, authToken)

                    //Always append app version, and language
                    newRequest.addHeader(HEADER_PARAM_APP_VERSION, appVersion)
                        .addHeader(HEADER_PARAM_LANGUAGE, LanguageHelper.getActualLanguage())

                    // Rebuilds with the original method and body so only headers change.
                    chain.proceed(newRequest.method(request.method(), request.body()).build())
                }

        //region Cookie based authentication?
        if (authWithCookies) {
            // Application interceptors run in the order added, so cookie handling sees the headers
            // added above, and the logging interceptor added last logs the final request.
            builder.addInterceptor(addCookiesInterceptor)
            builder.addInterceptor(receivedCookiesInterceptor)
        }
        //endregion

        return builder.addInterceptor(loggingInterceptor)
                .protocols(protocols)
                .build()
    }
    //endregion

    //region Token functions
    /**
     * Save headers authentication -> auth token.
     * */
    protected open fun <T> saveAuthToken(response: Response<T>, customAuthToken: String? = null, saveCookies: Boolean = false) {


        if(saveCookies) {  //* Has the response been received with cookie?
            // Every Set-Cookie value is kept; duplicates collapse in the set, and the stored set
            // replaces the previous one only when at least one cookie arrived.
            val cookieHeaders = response.headers().values("Set-Cookie")
            if (cookieHeaders.isNotEmpty()) {
                val cookies = hashSetOf<String>()
                for (header in cookieHeaders) {
                    CvLogger.log("Received cookie: $header")
                    cookies.add(header)
                }
                preferences.saveStringSet("COOKIES_KEY", cookies)
            }
        }

        // A custom token wins. Otherwise the value of a response header literally named "Bearer"
        // is stored, and if it is absent the old token stays. The stored value has no prefix;
        // getAuthToken adds it.
        if(customAuthToken != null) preferences.saveString(AUTH_TOKEN, customAuthToken)
        else {
            response.headers().get(BEARER)?.let { token ->
                preferences.saveString(AUTH_TOKEN, token)
            }
        }
    }

    fun getAuthToken(isBearerPrefixNeeded: Boolean = true): String? {
        // Returns null when no token is stored. Passing false returns the raw token, e.g. "abc"
        // instead of "Bearer abc".
        return preferences.getString(AUTH_TOKEN)?.let { return "${if(isBearerPrefixNeeded) HEADER_TOKEN_PARAMETER_PREFIX else ""}${preferences.getString(AUTH_TOKEN)!!}".apply {
            if(isNeedToLogJWTToken) {
                CvLogger.log("JWT token loaded")
                isNeedToLogJWTToken = false
            }
        } }
    }

    fun deleteAuthToken() {
        // Clearing both stops the interceptor from sending Authorization and drops stored cookies
        // from the next request on.
        preferences.deleteKey(AUTH_TOKEN)
        preferences.deleteKey("COOKIES_KEY")
    }

    /**Get saved device guid, if not available, save it.*/
    protected fun getDeviceID(): String {
        // Generated once and persisted, so the ID stays stable across launches until preferences
        // are cleared. The analytics events use it.
        var deviceID: String? = preferences.getString(DEVICE_ID)
        if (deviceID == null) {
            deviceID = UUID.randomUUID().toString()
            preferences.saveString(DEVICE_ID, deviceID)
        }
        return deviceID
    }

    //endregion

    //region Response helper functions
    protected fun <T> isResponseSuccess(response: Response<T>, vararg additionalSuccessCodes: Int): Boolean {
        // Only 200 and 201 count by default, e.g. a 204 needs isResponseSuccess(response, 204).
        return response.code() == 200 || response.code() == 201 || additionalSuccessCodes.contains(response.code())
    }
    //endregion

    //region Request and response reporting to app center functions

    private fun sendRequestToAppCenter(request: Request) {
        val eventLogName = CvApplication.analyticsEventLogName
        val eventProperties = EventProperties()
        val url = request.url().uri().toString().replace(baseUrl, "")
        // The property key tells debug from release builds; the value is "deviceId | relativeUrl |
        // formatted time".
        val requestHeaderName = (if (CvApplication.buildTypeIsDebug) "DEBUG" else "RELEASE") + " REQUEST"
        eventProperties.set(requestHeaderName, getDeviceID() + " | " + url + " | " + CvApplication.defaultDateFormat.format(Calendar.getInstance().time))
        Analytics.trackEvent(eventLogName, eventProperties, 2)
    }

    private fun <T> sendResponseToAppCenter(response: Response<T>) {
        val eventLogName = CvApplication.analyticsEventLogName
        val eventProperties = EventProperties()
        // Uses the request that produced this response, so the URL matches what OkHttp actually
        // sent. The value also includes the status code.
        val url = response.raw().request().url().toString().replace(baseUrl, "")
        val requestHeaderName = (if (CvApplication.buildTypeIsDebug) "DEBUG" else "RELEASE") + " RESPONSE"
        eventProperties.set(requestHeaderName, getDeviceID() + " | " + response.code() + " | " + url + " | " + CvApplication.defaultDateFormat.format(Calendar.getInstance().time))
        Analytics.trackEvent(eventLogName, eventProperties, 2)
    }
    //endregion
}
