/*
 * Declares calls to start a scan and to stop it immediately.
 */
package hu.calreno.dkp.interactor

interface IAccuChekInteractor {
    fun startScan()
    fun stopScanImmediately()
}
