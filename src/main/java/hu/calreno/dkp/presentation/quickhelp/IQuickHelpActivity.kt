package hu.calreno.dkp.presentation.quickhelp

import hu.calreno.dkp.presentation.base.IBaseScreen

/**
 * Gyorssegítség (chatbot) Activity interface-e
 */
interface IQuickHelpActivity : IBaseScreen
