/*
 * Marker contract for the login screen that adds nothing to IBaseScreen.
 */
package hu.calreno.dkp.presentation.login

import hu.calreno.dkp.presentation.base.IBaseScreen

interface ILoginActivity : IBaseScreen
