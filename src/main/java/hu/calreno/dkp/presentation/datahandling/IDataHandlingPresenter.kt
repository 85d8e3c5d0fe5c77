/*
 * Adds the accept-or-decline consent choice to the base presenter contract.
 */
package hu.calreno.dkp.presentation.datahandling

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IDataHandlingPresenter : IBasePresenter {
    fun acceptConsent(accept: Boolean)
}
