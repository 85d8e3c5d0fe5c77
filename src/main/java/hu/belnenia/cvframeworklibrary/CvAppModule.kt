/*
 * Builds the Koin module that registers the app's shared singletons: a Jackson mapper,
 * preferences, backend service, helpers, a fixed thread pool, the default event bus and cookie
 * interceptors. The getter builds a new module on each read of modules. Every definition sets
 * override = true, so it can replace an earlier definition of the same type.
 */
package hu.belnenia.cvframeworklibrary

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.communication.CvBackendService
import hu.belnenia.cvframeworklibrary.communication.cookie.AddCookiesInterceptor
import hu.belnenia.cvframeworklibrary.communication.cookie.ReceivedCookiesInterceptor
import hu.belnenia.cvframeworklibrary.interactor.BackendExceptionBuilder
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.repository.PreInstallDbHelper
import hu.belnenia.cvframeworklibrary.repository.Preferences
import hu.belnenia.cvframeworklibrary.utility.BitmapHelper
import hu.belnenia.cvframeworklibrary.utility.CvLifecycleObserver
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.belnenia.cvframeworklibrary.utility.EncryptionHelper
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import java.util.TimeZone
import java.util.concurrent.Executors
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object CvAppModule : IApplicationModule {
    /**
     * Read inside the executor definition, so a new value affects only a pool created after the
     * change.
     */
    override var threadPoolSize: Int = 5
    override val modules: Module
        get() = module {
            single(override = true) {
                val mapper = ObjectMapper()
                // Lets JSON with fields the target class lacks still deserialize instead of
                // throwing.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

                // This mutates the shared CvApplication.defaultDateFormat, so every other user of
                // that format also formats and parses in UTC.
                CvApplication.defaultDateFormat.timeZone = TimeZone.getTimeZone("UTC");
                mapper.dateFormat = CvApplication.defaultDateFormat

                return@single mapper
            }
            single<IPreferences>(override = true) { Preferences() }
            single(override = true) { BackendExceptionBuilder() }
            single(override = true) { CvBackendService() }
            single(override = true) { CvNetworkHelper() }
            // At most threadPoolSize tasks run at once; further tasks wait in the pool's queue.
            single(override = true) { Executors.newFixedThreadPool(threadPoolSize) }
            single(override = true) { EventBus.getDefault() }
            single(override = true) { CvLifecycleObserver() }
            single(override = true) { BitmapHelper() }
            // androidContext() only resolves when Koin was started with an Android context.
            single(override = true) { PreInstallDbHelper(androidContext()) }
            single(override = true) { JSONHelper() }
            // get() resolves the constructor argument from the loaded definitions.
            single(override = true) { EncryptionHelper(get()) }
            single(override = true) { AddCookiesInterceptor() }
            single(override = true) { ReceivedCookiesInterceptor() }
        }
}
