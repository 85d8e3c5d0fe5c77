package hu.calreno.dkp.repository.discount

import hu.belnenia.cvframeworklibrary.repository.CvRepository
import hu.calreno.dkp.repository.base.DkpDatabase
import hu.calreno.dkp.repository.base.tables.Discounts

/**
 * Repository that reaches the Discounts table through DiscountDAO. Each operation runs inside
 * CvRepository's execute block, and the DAO is resolved lazily from the shared DkpDatabase on
 * first use.
 */
class DiscountRepository : CvRepository(), IDiscountRepository {

    /**
     * The getter fetches the DAO from the shared database on first access and caches it, so later
     * calls skip the lookup.
     */
    private var discountDAO: DiscountDAO? = null
        get() {
            if (field == null) {
                // This uses the context supplied by CvRepository, which must be set before the
                // first DAO access.
                field = (DkpDatabase.getDatabase(context) as DkpDatabase).discountDAO()
            }
            return field
        }

    override fun deleteDiscountsByIds(deletedIds: ArrayList<Long>) {
        execute {
            discountDAO!!.deleteDiscountsByIds(deletedIds)
        }
    }
    override fun insertOrUpdateDiscounts(discounts: ArrayList<Discounts>) {
        execute {
            discountDAO!!.insertOrUpdate(discounts)
        }
    }

    override fun deleteAllDiscounts() {
        execute {
            discountDAO!!.deleteAllDiscounts()
        }
    }

    /**
     * Returns what execute yields for the DAO query, cast to ArrayList<Discounts> to match the
     * interface's return type.
     */
    override fun getDiscounts(): ArrayList<Discounts> {
        return execute {
            discountDAO!!.getDiscounts()
        } as ArrayList<Discounts>
    }
}
