/*
 * Keeps a local store of discount coupons in step with the backend and publishes them on the event
 * bus. syncDiscounts pulls a delta, deletes removed ids, converts and upserts new coupons, then
 * saves the refresh date. getDiscounts parses each stored JSON back into a Coupon, sorts the list
 * and posts it.
 */
package hu.calreno.dkp.interactor

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.events.EventDiscountList
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.repository.discount.IDiscountRepository
import hu.calreno.dkp.stub.Coupon

import org.koin.core.inject

class DiscountInteractor : BaseInteractor(), IDiscountInteractor, IModelConverter {

    private val discountRepository: IDiscountRepository by inject()
    private val jsonHelper: JSONHelper by inject()

    override fun syncDiscounts() {
        val syncCoupons = try {
            backendService.syncDiscounts()
        } catch (mae: MobileAppException) {
            // The failure is posted instead of thrown, and the early return leaves stored
            // discounts and the saved sync date unchanged.
            eventBus.post(mae)
            return
        }

        syncCoupons.deletedIds?.let {
            if (it.isNotEmpty()) {
                discountRepository.deleteDiscountsByIds(it)
            }
        }

        syncCoupons.coupons?.let { discountList ->
            if (discountList.isNotEmpty()) {
                val discounts = discountList.mapTo(arrayListOf()) {
                    it.toDiscount(jsonHelper)
                }

                discountRepository.insertOrUpdateDiscounts(discounts)
            }
        }

        // The date is saved only after deletes and upserts finish; a null refreshDate throws here.
        preferences.saveDate("syncDiscounts", syncCoupons.refreshDate!!)
    }

    override fun deleteAllDiscounts() {
        discountRepository.deleteAllDiscounts()
    }

    override fun getParameteredDiscountLink(baseDiscountUrl: String?): String? {
        // Yields null when the session has no user.
        return ClientSession.checkNonNull { it.user }?.let {
            "$baseDiscountUrl?dkpplatform=android&dkpuserid=${it.externalUserId!!}"
        }
    }

    override fun getDiscounts() {
        val discounts = discountRepository.getDiscounts()

        val coupons = arrayListOf<Coupon>()

        discounts.forEach {
            val coupon = jsonHelper.convertJSONToObject(
                it.discountJson!!,
                Coupon::class.java
            )!!

            coupons.add(coupon)
        }

        if (coupons.size > 1) {
            // sortBy is stable, so coupons with equal order keep their repository order.
            coupons.sortBy { it.order }
        }

        eventBus.post(EventDiscountList(coupons))
    }
}
