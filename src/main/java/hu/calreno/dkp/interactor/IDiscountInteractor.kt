/*
 * Discount operations; only getParameteredDiscountLink returns a value, a nullable String.
 */
package hu.calreno.dkp.interactor

interface IDiscountInteractor {

    fun syncDiscounts()

    fun getDiscounts()

    fun deleteAllDiscounts()

    fun getParameteredDiscountLink(baseDiscountUrl: String?): String?

}
