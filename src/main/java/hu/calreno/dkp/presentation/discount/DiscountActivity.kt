/*
 * Lists discount coupons for registered users. In guest mode it shows a registration prompt titled
 * with the discounts string instead of the list layout. The presenter supplies coupons through
 * showDiscountList, which picks a background colour and hands the list to the recycler view.
 */
package hu.calreno.dkp.presentation.discount

import androidx.core.content.ContextCompat
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.stub.Coupon
import kotlinx.android.synthetic.main.activity_discount.*
import org.koin.android.ext.android.inject

class DiscountActivity : BaseActivity(), IDiscountActivity {

    private val discountPresenter: IDiscountPresenter by inject()
    /**
     * Built on first use, which happens in the non-guest branch of initContent.
     */
    private val discountListAdapter by lazy { DiscountListAdapter(discountPresenter, formatter) }

    override fun initContent() {
        super.initContent()

        if (discountPresenter.isGuestMode()) {
            val content = RegistrationRequiredContent(this).apply {
                title = getLanguageString(R.string.discounts)
            }
            setContentView(content)
        } else {
            setContentView(R.layout.activity_discount)

            rvDiscounts.configure(discountListAdapter)
        }
    }

    override fun showDiscountList(couponList: ArrayList<Coupon?>) {
        // Non-empty lists get a white background and empty ones get blue1. Three coupons become
        // four items with a null last, and the null is added to the caller's own list. refreshList
        // also receives the no-discounts text.
        if (!couponList.isEmpty()) {
            rvDiscounts.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            // a non-empty list gets an extra null item at its end
            couponList.add(null)
        } else {
            rvDiscounts.setBackgroundColor(ContextCompat.getColor(this, R.color.blue1))
        }
        rvDiscounts.refreshList(couponList, getLanguageString(R.string.no_available_discounts))
    }

    override fun getPresenter(): ICvPresenter {
        return discountPresenter
    }

    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_discounts)
    }
}
