package hu.calreno.dkp.presentation.discount

import hu.calreno.dkp.stub.Coupon

import java.util.ArrayList

/**
 * A discount képernyő UI-jának interfésze
 */
interface IDiscountActivity {
    /**
     * A feltöltött akciókat megjelenítő metódus
     * @param couponList a megjelenítendő discount lista
     */
    fun showDiscountList(couponList: ArrayList<Coupon?>)
}
