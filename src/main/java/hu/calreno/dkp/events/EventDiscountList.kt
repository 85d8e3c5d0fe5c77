/*
 * Holds a list of Coupon objects; equality depends on Coupon's own equals.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Coupon

data class EventDiscountList(val couponList: ArrayList<Coupon>)
