package hu.calreno.dkp.interactor.clientsession

interface IClientSession {
    /**
     * Body runs with ClientSession as receiver, whatever type implements this.
     */
    fun <C> checkNonNull(body: ClientSession.() -> C?): C?
}
