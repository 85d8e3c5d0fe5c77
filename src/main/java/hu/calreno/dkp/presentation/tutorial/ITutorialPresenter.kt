/*
 * Presenter interface for the tutorial that adds no members to IBasePresenter.
 */
package hu.calreno.dkp.presentation.tutorial

import hu.calreno.dkp.presentation.base.IBasePresenter

interface ITutorialPresenter: IBasePresenter
