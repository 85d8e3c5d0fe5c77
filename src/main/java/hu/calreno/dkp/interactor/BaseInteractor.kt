/*
 * Base for interactors: Koin lazily supplies the backend service, preferences, event bus and
 * network helper, and subclasses can run work on a background thread.
 */
package hu.calreno.dkp.interactor

import de.greenrobot.event.EventBus

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvNetworkHelper
import hu.calreno.dkp.communication.IBackendService

import org.koin.core.KoinComponent
import org.koin.core.inject

open class BaseInteractor : IBaseInteractor, KoinComponent {

    val backendService: IBackendService by inject()
    val preferences: IPreferences by inject()
    val eventBus: EventBus by inject()
    val networkHelper: CvNetworkHelper by inject()

    /**
     * Runs the blocks in argument order on one new thread and returns it already started; a block
     * that throws skips the remaining ones.
     */
    protected fun startSyncThread(vararg f: () -> Unit): Thread {
        val thread = object : Thread() {
            override fun run() {
                f.forEach {
                    it()
                }

            }
        }

        thread.start()

        return thread

    }

}
