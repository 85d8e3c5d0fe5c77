package hu.calreno.dkp.interactor.clientsession

interface IClientSessionNullCallback {
    /**
     * Invoked by ClientSession.checkNonNull when its body throws NullPointerException.
     */
    fun onClientSessionNull()
}
