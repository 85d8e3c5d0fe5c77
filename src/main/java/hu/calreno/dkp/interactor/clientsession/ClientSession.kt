package hu.calreno.dkp.interactor.clientsession

import hu.calreno.dkp.BuildConfig
import hu.calreno.dkp.enums.FlavourType
import hu.calreno.dkp.interactor.AuthInteractor
import hu.calreno.dkp.stub.User

object ClientSession : IClientSession {

    var user: User? = null

    var pushToken: String? = null

    var isUserGuest: Boolean = false

    private var nullCallback: IClientSessionNullCallback? = null

    /**
     * The names that are set, joined by a space; the Hungarian flavour puts the last name first.
     * Blank without a user or names.
     */
    val userName: String
        get() = (if (BuildConfig.type == FlavourType.HUNGARIAN) listOfNotNull(user?.lastName, user?.firstName) else listOfNotNull(user?.firstName, user?.lastName)).joinToString(" ")

    val hasSession: Boolean
        get() = user != null

    fun registerForNullCallback(clientSessionNullCallback: AuthInteractor) {
        // A later registration replaces this one.
        this.nullCallback = clientSessionNullCallback
    }

    // Runs body on the session; a NullPointerException (what !! throws) notifies the registered callback and yields null
    override fun <C> checkNonNull(body: (ClientSession) -> C?): C? = try {
        body(this)
    } catch (e: NullPointerException) {
        nullCallback?.onClientSessionNull()
        null
    }
}
