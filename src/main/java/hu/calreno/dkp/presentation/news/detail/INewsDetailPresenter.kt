/*
 * Presenter contract for the news detail screen; it adds nothing beyond IBasePresenter.
 */
package hu.calreno.dkp.presentation.news.detail

import hu.calreno.dkp.presentation.base.IBasePresenter

interface INewsDetailPresenter : IBasePresenter {
}
