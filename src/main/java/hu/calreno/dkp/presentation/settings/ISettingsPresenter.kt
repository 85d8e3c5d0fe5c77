/*
 * Presenter contract for the settings screen's actions: file and Dropbox export or import,
 * deleting chosen measurement categories, and switching sync on or off.
 */
package hu.calreno.dkp.presentation.settings

import hu.calreno.dkp.presentation.base.IBasePresenter

interface ISettingsPresenter : IBasePresenter {
    fun exportToFileClicked()
    fun importFromFileClicked()
    fun exportToDropboxClicked()
    fun importFromDropboxClicked()
    fun deleteClicked(bloodSugar: Boolean, carbohydrate: Boolean, insulin: Boolean, note: Boolean)
    fun enableDisableAccuChekSync(enable: Boolean)
}
