/*
 * Robolectric tests that start FrameworkOnlyApplication and check what the framework sets up. They
 * cover static app info, Koin with preferences, encryption and the backend exception builder,
 * backend calls through CvBackendService, and the preinstalled database helper. PingBackendService
 * exposes the inherited execute and error readers over a one-endpoint Retrofit API, and counts
 * EventHideLoader events from the EventBus. Each test first fetches the application so it is
 * created, and Koin is stopped afterwards.
 */
package hu.belnenia.cvframeworklibrary

import hu.belnenia.cvframeworklibrary.communication.CvBackendService
import hu.belnenia.cvframeworklibrary.communication.event.EventHideLoader
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.repository.PreInstallDbHelper
import hu.belnenia.cvframeworklibrary.utility.EncryptionHelper
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import java.io.FileNotFoundException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET

/** An app on the framework alone, as the app's Application is built on it. */
class FrameworkOnlyApplication : CvApplication() {
    /**
     * The app module is empty and the pool has two threads, so the objects the tests fetch from
     * Koin come from the framework's own setup.
     */
    override val applicationModules = object : IApplicationModule {
        override var threadPoolSize = 2
        override val modules: Module get() = module { }
    }
    /**
     * The first test expects CvApplication.deviceModel to equal this deviceName and the debug flag
     * to be on.
     */
    override val systemInfo get() = SystemInfo(release = false, deviceName = "Robolectric", osVersion = "15", packageName = packageName)
    override val appSecretForAppCenter = "not-a-valid-secret"
}

interface PingApi {
    @GET("ping")
    fun ping(): Call<ResponseBody>
}

/** The framework's backend service as an app's service calls it. */
class PingBackendService : CvBackendService() {
    var hiddenLoaders = 0
    /**
     * Once the object is registered on the EventBus, each EventHideLoader posted there lands here
     * and increases the count.
     */
    fun onEvent(event: EventHideLoader) { hiddenLoaders++ }
    /**
     * A new Retrofit API is built on the given client for each call, so each test picks the
     * network behaviour through the client. The second argument to execute is always true here.
     */
    fun call(client: OkHttpClient, logResponseToFile: Boolean = false): Response<ResponseBody> =
        execute(Retrofit.Builder().baseUrl("http://backend.example/").client(client).build().create(PingApi::class.java).ping(), true, logResponseToFile)
    fun error(response: Response<ResponseBody>) = getResponseError(response)
    /**
     * The class object is cast to a nullable-typed Class to match the parameter type of
     * getResponseErrorObject.
     */
    fun errorObject(response: Response<ResponseBody>) = getResponseErrorObject(response, ResponseBody::class.java as Class<ResponseBody?>)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkOnlyApplication::class)
class CvApplicationTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun startsKoinLanguageAndTheFrameworkServices() {
        RuntimeEnvironment.getApplication()
        val koin = KoinContextHandler.get()
        assertEquals("Robolectric", CvApplication.deviceModel)
        assertTrue(CvApplication.buildTypeIsDebug)
        // take(3) has length 3 only if the version string has at least three characters.
        assertEquals(3, CvApplication.appVersion.take(3).length)
        assertTrue(LanguageHelper.getActualLanguage().isNotBlank())

        // Non-ASCII text must come back unchanged after a save and a read through IPreferences.
        koin.get<IPreferences>().saveString("KEY", "érték")
        assertEquals("érték", koin.get<IPreferences>().getString("KEY"))

        // init() is called before encrypt and decrypt are used.
        val encryptionHelper = koin.get<EncryptionHelper>().apply { init() }
        val encrypted = encryptionHelper.encrypt("titkos jelszó")
        assertNotEquals("titkos jelszó", encrypted)
        assertEquals("titkos jelszó", encryptionHelper.decrypt(encrypted))
        // For a string it did not encrypt, decrypt returns null rather than throwing.
        assertEquals(null, encryptionHelper.decrypt("bm90IGEgY2lwaGVy"))

        val builder = koin.get<BackendExceptionBuilder>()
        // A fault name alone is enough to choose the exception type.
        assertTrue(builder.build("NO_INTERNET_CONNECTION_REQUEST") is NoInternetConnectionException)
        // Code "401" with an error body maps to UnauthorizedException.
        assertTrue(builder.build("401", "{\"error\":{}}") is UnauthorizedException)
        // With a generic fault, the fault and body pass through unchanged, and the third argument
        // true sets the inline input-field flag.
        builder.build("REQUEST_ERROR", "body", true).let {
            assertEquals("REQUEST_ERROR", it.fault)
            assertEquals("body", it.userMessage)
            assertTrue(it.isInputFieldInlineError)
            assertFalse(it is UnauthorizedException)
        }
    }

    @Test
    fun backendCallsHideTheLoaderAndKeepTheErrorBody() {
        RuntimeEnvironment.getApplication()
        val service = PingBackendService().also { KoinContextHandler.get().get<de.greenrobot.event.EventBus>().register(it) }
        // No network: the host cannot be resolved.
        assertThrows(NoInternetConnectionException::class.java) { service.call(OkHttpClient.Builder().dns { throw UnknownHostException(it) }.build()) }
        // The failed call still hid the loader exactly once.
        assertEquals(1, service.hiddenLoaders)

        // An error whose body is not the backend's error object: its text is kept, also after a debug log of the response.
        val failing = OkHttpClient.Builder().addInterceptor {
            // The interceptor answers every request with a 400 and a non-JSON body, so no real
            // network is reached.
            okhttp3.Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(400).message("Bad Request").body(ResponseBody.create(null, "nem JSON")).build()
        }.build()
        // With file logging on, getResponseError still returns the raw body text as userMessage.
        assertEquals("nem JSON", service.error(service.call(failing, logResponseToFile = true)).userMessage)
        // getResponseErrorObject cannot parse the body, so it throws MobileAppException carrying
        // the same text.
        assertEquals("nem JSON", assertThrows(MobileAppException::class.java) { service.errorObject(service.call(failing)) }.userMessage)
        // Unregistering removes the service from the shared EventBus before the next test.
        KoinContextHandler.get().get<de.greenrobot.event.EventBus>().unregister(service)
    }

    @Test
    fun aFailedDatabaseInstallIsTriedAgain() {
        RuntimeEnvironment.getApplication()
        // The helper is given a database name with no matching asset, so the install cannot find
        // its file.
        PreInstallDbHelper.nameOfDatabase = "nincs_ilyen"
        PreInstallDbHelper.versionOfDatabase = 1
        // The helper is fetched only after the name and version are set.
        val helper = KoinContextHandler.get().get<PreInstallDbHelper>()
        // The asset is missing: each call tries the install again.
        repeat(2) { assertThrows(FileNotFoundException::class.java) { helper.installDatabaseFromAssets(1L, "DB_TELEPITVE") } }
    }
}
