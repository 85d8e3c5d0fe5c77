/*
 * Empty supertype extended by the auth, measurement and news contracts.
 */
package hu.calreno.dkp.interactor

interface IBaseInteractor {}
