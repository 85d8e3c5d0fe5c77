/*
 * Screen interface for the tutorial that adds no members to IBaseScreen.
 */
package hu.calreno.dkp.presentation.tutorial

import hu.calreno.dkp.presentation.base.IBaseScreen

interface ITutorialActivity: IBaseScreen
