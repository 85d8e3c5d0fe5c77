package hu.calreno.dkp.interactor.clientsession

interface IClientSession {
    /**
     * Body gets ClientSession as its parameter, whatever type implements this.
     */
    fun <C> checkNonNull(body: (ClientSession) -> C?): C?
}
