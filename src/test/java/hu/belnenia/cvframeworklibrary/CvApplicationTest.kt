package hu.belnenia.cvframeworklibrary

import hu.belnenia.cvframeworklibrary.communication.exception.NoInternetConnectionException
import hu.belnenia.cvframeworklibrary.communication.exception.UnauthorizedException
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.EncryptionHelper
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/** An app on the framework alone, as the app's Application is built on it. */
class FrameworkOnlyApplication : CvApplication() {
    override val applicationModules = object : IApplicationModule {
        override var threadPoolSize = 2
        override val modules: Module get() = module { }
    }
    override val systemInfo get() = SystemInfo(release = false, deviceName = "Robolectric", osVersion = "15", packageName = packageName)
    override val appSecretForAppCenter = "not-a-valid-secret"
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
        assertEquals(3, CvApplication.appVersion.take(3).length)
        assertTrue(LanguageHelper.getActualLanguage().isNotBlank())

        koin.get<IPreferences>().saveString("KEY", "érték")
        assertEquals("érték", koin.get<IPreferences>().getString("KEY"))

        val encryptionHelper = koin.get<EncryptionHelper>().apply { init() }
        val encrypted = encryptionHelper.encrypt("titkos jelszó")
        assertNotEquals("titkos jelszó", encrypted)
        assertEquals("titkos jelszó", encryptionHelper.decrypt(encrypted))
        assertEquals(null, encryptionHelper.decrypt("bm90IGEgY2lwaGVy"))

        val builder = koin.get<BackendExceptionBuilder>()
        assertTrue(builder.build("NO_INTERNET_CONNECTION_REQUEST") is NoInternetConnectionException)
        assertTrue(builder.build("401", "{\"error\":{}}") is UnauthorizedException)
        builder.build("REQUEST_ERROR", "body", true).let {
            assertEquals("REQUEST_ERROR", it.fault)
            assertEquals("body", it.userMessage)
            assertTrue(it.isInputFieldInlineError)
            assertFalse(it is UnauthorizedException)
        }
    }
}
