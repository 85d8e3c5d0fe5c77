package hu.calreno.dkp.presentation.quickhelp

import hu.calreno.dkp.presentation.base.IBasePresenter

/**
 * Gyorssegítség (chatbot) presenter interface-e
 */
interface IQuickHelpPresenter : IBasePresenter
