package hu.calreno.dkp.presentation.discount

import hu.calreno.dkp.presentation.base.IBasePresenter

/**
 * A discount képernyő prezenterének az interfésze
 */
interface IDiscountPresenter : IBasePresenter {
    /**
     * A discountra kattintás logikáját megvalósító metódus
     * @param baseDiscountUrl a webshop linkje
     * @param couponId az akció azonosítója
     */
    fun discountClicked(baseDiscountUrl: String?, couponId: Long?)
}
