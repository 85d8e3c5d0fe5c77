package hu.calreno.dkp.presentation.quickhelp

import hu.calreno.dkp.presentation.base.BasePresenter

/**
 * Gyorssegítség (chatbot) presenter-e
 */
class QuickHelpPresenter : BasePresenter(), IQuickHelpPresenter
