/*
 * Mutable coupon record with nullable fields covering pricing, validity, code and the pharmacies
 * it applies to, compared and hashed over all thirteen fields.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class Coupon {
    var couponId: Long? = null
    var imageUrl: String? = null
    var webshopUrl: String? = null
    var validTo: Date? = null
    var couponCode: String? = null
    var name: String? = null
    var price: Double? = null
    var priceSuffix: String? = null
    var discountPriceSuffix: String? = null
    var discountPrice: Double? = null
    var descr: String? = null
    /**
     * Element-wise ArrayList equality makes order matter, so a coupon listing ["a","b"] is not
     * equal to one listing ["b","a"].
     */
    var pharmacyIds: ArrayList<String?>? = null
    var order: Int? = null
    override fun toString(): String {
        return "Coupon(couponId=$couponId, imageUrl=$imageUrl, webshopUrl=$webshopUrl, validTo=$validTo, couponCode=$couponCode, name=$name, price=$price, priceSuffix=$priceSuffix, discountPriceSuffix=$discountPriceSuffix, discountPrice=$discountPrice, descr=$descr, pharmacyIds=$pharmacyIds, order=$order)"
    }

    /**
     * Prices are nullable Doubles compared with ==, and validTo is compared by Date.equals down to
     * the millisecond.
     */
    override fun equals(other: Any?): Boolean {
        val coupon = other as? Coupon ?: return false
        return couponId == coupon.couponId && imageUrl == coupon.imageUrl && webshopUrl == coupon.webshopUrl && validTo == coupon.validTo && couponCode == coupon.couponCode && name == coupon.name && price == coupon.price && priceSuffix == coupon.priceSuffix && discountPriceSuffix == coupon.discountPriceSuffix && discountPrice == coupon.discountPrice && descr == coupon.descr && pharmacyIds == coupon.pharmacyIds && order == coupon.order
    }

    /**
     * The argument order here feeds Objects.hash, so reordering the arguments changes every hash
     * value without affecting equality.
     */
    override fun hashCode(): Int {
        return Objects.hash(couponId,
                imageUrl,
                webshopUrl,
                validTo,
                couponCode,
                name,
                price,
                priceSuffix,
                discountPriceSuffix,
                discountPrice,
                descr,
                pharmacyIds,
                order)
    }
}
