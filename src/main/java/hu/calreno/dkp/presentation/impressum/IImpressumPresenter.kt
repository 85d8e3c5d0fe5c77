/*
 * Presenter contract for the impressum screen, adding nothing to IBasePresenter.
 */
package hu.calreno.dkp.presentation.impressum

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IImpressumPresenter : IBasePresenter {
}
