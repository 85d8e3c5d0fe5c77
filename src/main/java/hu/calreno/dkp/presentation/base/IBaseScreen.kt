package hu.calreno.dkp.presentation.base

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen

/**
 * BaseActivity implements showUnderDevelopmentDialog with a localized OK dialog.
 */
interface IBaseScreen : ICvScreen {
    /**
     * Fejlesztés alatt modal ablak megnyitása.
     *
     */
    fun showUnderDevelopmentDialog()
}
