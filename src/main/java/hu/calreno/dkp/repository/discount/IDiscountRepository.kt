package hu.calreno.dkp.repository.discount

import hu.calreno.dkp.repository.base.tables.Discounts

/**
 * Contract for storing, listing and deleting discount records. Lists are passed as ArrayList in
 * both directions.
 */
interface IDiscountRepository {
    fun getDiscounts(): ArrayList<Discounts>
    fun insertOrUpdateDiscounts(discounts: ArrayList<Discounts>)
    fun deleteDiscountsByIds(deletedIds: ArrayList<Long>)
    fun deleteAllDiscounts()
}
