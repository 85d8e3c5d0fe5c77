/*
 * Marks the splash screen as a base screen with no extra members.
 */
package hu.calreno.dkp.presentation.splash

import hu.calreno.dkp.presentation.base.IBaseScreen

interface ISplashActivity : IBaseScreen
