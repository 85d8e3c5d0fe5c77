/*
 * Declares Dropbox measurement import and export from a BaseActivity, plus access-token saving.
 */
package hu.calreno.dkp.util

import hu.calreno.dkp.presentation.base.BaseActivity

interface IMeasurementDropboxShareHelper {

    fun  saveAccessToken()
    fun  importFromDropbox(activity: BaseActivity)
    fun  exportToDropbox(activity: BaseActivity)
}
