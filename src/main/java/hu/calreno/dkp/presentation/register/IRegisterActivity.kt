/*
 * Registration screen contract, adding nothing beyond the base screen.
 */
package hu.calreno.dkp.presentation.register

import hu.calreno.dkp.presentation.base.IBaseScreen

interface IRegisterActivity : IBaseScreen
