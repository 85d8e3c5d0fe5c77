/*
 * Drives the discount screen. configureScreen starts a background fetch of the discounts, the
 * result arrives as an EventDiscountList that is forwarded to the screen, and a tapped coupon
 * opens its parametered webshop link through an ACTION_VIEW intent.
 */
package hu.calreno.dkp.presentation.discount

import android.content.Intent
import android.net.Uri

import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.events.EventDiscountList
import hu.calreno.dkp.interactor.IDiscountInteractor
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.stub.Coupon
import hu.calreno.dkp.util.AnalyticsHelper

import org.koin.core.inject

/**
 * A discount képernyő prezenter implementációja
 */
class DiscountPresenter : BasePresenter(), IDiscountPresenter {
    private val discountInteractor: IDiscountInteractor by inject()

    override fun configureScreen() {
        // Returning here also skips super.configureScreen, so guest mode gets no base setup.
        if (isGuestMode()) return
        super.configureScreen()
        executor.execute {
            discountInteractor.getDiscounts()
        }
    }

    /**
     * The coupons are copied into an ArrayList to match showDiscountList, and the event is dropped
     * if the screen is not an IDiscountActivity.
     */
    fun onEventMainThread(event: EventDiscountList) {
        (screen as? IDiscountActivity)?.showDiscountList(ArrayList<Coupon?>(event.couponList))
    }

    override fun discountClicked(baseDiscountUrl: String?, couponId: Long?) {
        // A null link means no analytics event and no activity start.
        discountInteractor.getParameteredDiscountLink(baseDiscountUrl)?.let {
            AnalyticsHelper.trackEvent("discount", AnalyticsEventAction.CLICK, couponId.toString())
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(it)
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    override fun detachScreen() {
        if (authInteractor.arrivedDeeplink != null) {
            authInteractor.arrivedDeeplink = null
        }
        super.detachScreen()
    }
}
