/*
 * Binds each coupon in the adapter's list to one row of the discount list: it loads the product
 * image, builds the deadline, code, title and price texts, and passes a tap on the row to the
 * presenter. CvListAdapter holds adapterList and calls onBindViewHolder for each position, while
 * the two layout getters supply the row and separator layouts. The adapter keeps no state of its
 * own beyond the presenter and formatter passed in. A tap hands the coupon's webshopUrl and
 * couponId to IDiscountPresenter.discountClicked, which decides what to open.
 */
package hu.calreno.dkp.presentation.discount

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.request.LoadRequestBuilder

import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.stub.Coupon
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.IFormatter

/**
 * Adapter a discount-ok listájához
 */
class DiscountListAdapter(private val presenter: IDiscountPresenter, private val formatter: IFormatter): CvListAdapter(), IDateHelper {
    override fun getLayout(): Int =
        R.layout.component_discount_list_item

    override fun getSeparatorLayout(): Int =
        R.layout.component_discount_description

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            // A null entry binds nothing, so a recycled row keeps whatever it last showed.
            val discount = adapterList[position] as Coupon?
            discount?.let {
                val ivProduct = findViewById<ImageView>(R.id.ivProduct)
                val loader: ImageLoader = Coil.loader()
                // The request targets ivProduct directly, so Coil sets the image into the view
                // once loading finishes.
                val request = LoadRequestBuilder(ivProduct.context, loader.defaults).data(it.imageUrl)
                request.target(ivProduct)
                loader.load(request.build())
                var deadLineStr = StringBuilder(this.context.getString(R.string.dead_line))
                // With validTo set, the text is dead_line + formatted date + until; without it,
                // the text is dead_line + until_back_or_storage.
                if (it.validTo != null) {
                    deadLineStr.append(it.validTo!!.formatYearMonthDate())
                    deadLineStr.append(this.context.getString(R.string.until))
                } else {
                    deadLineStr.append(this@DiscountListAdapter.context.getString(R.string.until_back_or_storage))
                }
                findViewById<TextView>(R.id.tvDeadLine).text = deadLineStr.toString()
                findViewById<TextView>(R.id.tvDiscountCode).text = this.context.getString(R.string.coupon_code) + it.couponCode
                findViewById<TextView>(R.id.tvTitle).text = it.name
                // todo: adat formázásnak nem adapter a helye
                findViewById<TextView>(R.id.tvOriginalPrice).text =
                    this@DiscountListAdapter.context.getString(R.string.original_price) + formatter.formatPrice(it.price!!)
                findViewById<TextView>(R.id.tvDiscountedPrice).text =
                    "${this@DiscountListAdapter.context.getString(R.string.discounted_price)} ${formatter.formatPrice(it.discountPrice!!)}"
                findViewById<TextView>(R.id.tvDiscountPercent).text =
                    "${this@DiscountListAdapter.context.getString(R.string.discount)}${formatter.getDiscountPercent(it.price!!.toDouble(), it.discountPrice!!.toDouble())}${this@DiscountListAdapter.context.getString(R.string.percent_sign)}"
                setOnClickListener { _ ->
                    presenter.discountClicked(it.webshopUrl, it.couponId)
                }
            }
        }
    }
}
