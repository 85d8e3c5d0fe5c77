/*
 * Classifies blood-sugar readings against fixed limits and sizes the stacked measurement graphs.
 * calculateXAxisHeight reserves room for the axis labels, and setGraphHeights splits a
 * ConstraintLayout's height among the blood-sugar, insulin and carbohydrate views according to
 * which kinds of data exist. Every member lives in the companion object, so callers use them
 * without an instance.
 */
package hu.calreno.dkp.util

import android.graphics.Paint
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.enums.BloodSugarLevel

class MeasurementHelper {

    companion object {

        /**
         * Both limits count as NORMAL: 4.0 and 7.8 are NORMAL, 3.9 is LOW and 7.9 is HIGH.
         */
        fun getBloodSugarLevel(value: Float): BloodSugarLevel = if (value < BLOOD_SUGAR_LOW_LIMIT) {
            BloodSugarLevel.LOW
        } else if (value > BLOOD_SUGAR_NORMAL_LIMIT) {
            BloodSugarLevel.HIGH
        } else {
            BloodSugarLevel.NORMAL
        }

        fun calculateXAxisHeight(isInverted: Boolean, paddingBottom: Int, paddingTop: Int, labelPaint: Paint): Float {
            val xAxisHeight = ViewHelper.getTextHeight(labelPaint, "0")
            // Adds a quarter of the label height as margin, plus the padding on the axis side (top
            // when inverted, bottom otherwise); with a text height of 20 and paddingBottom 8, not
            // inverted, the result is 20 + 5 + 8 = 33.
            return (xAxisHeight + 0.25F * xAxisHeight) + if (isInverted) { paddingTop.toFloat() } else { paddingBottom.toFloat() }
        }

        fun setGraphHeights(
            isAnyInsulinMeasurement: Boolean,
            isAnyCarbohydrateMeasurement: Boolean,
            insulinView: View,
            bloodSugarView: View,
            carbohydrateView: View
        ) {
            // All three views are shown first so that a view hidden by an earlier call appears
            // again; each branch then hides what it does not need.
            insulinView.visibility = View.VISIBLE
            carbohydrateView.visibility = View.VISIBLE
            bloodSugarView.visibility = View.VISIBLE

            when {
                // With both kinds of data, blood sugar takes 50% and sits centred, while insulin
                // and carbohydrate take 25% each, for 100% in total.
                isAnyInsulinMeasurement && isAnyCarbohydrateMeasurement -> {
                    (bloodSugarView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintPercentHeight = 0.50F
                        verticalBias = 0.5F
                        bloodSugarView.layoutParams = this
                    }

                    (insulinView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintPercentHeight = 0.25F
                        insulinView.layoutParams = this
                    }

                    (carbohydrateView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintPercentHeight = 0.25F
                        carbohydrateView.layoutParams = this
                    }
                }
                // With insulin only, the split is 62.5% and 37.5%, and a bias of 1 puts the
                // blood-sugar view at the bottom of its vertical constraints.
                isAnyInsulinMeasurement -> {
                    carbohydrateView.visibility = View.GONE

                    (bloodSugarView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        verticalBias = 1F
                        matchConstraintPercentHeight = 0.625F
                        bloodSugarView.layoutParams = this
                    }

                    (insulinView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintPercentHeight = 0.375F
                        insulinView.layoutParams = this
                    }
                }
                // This mirrors the insulin-only case, with a bias of 0 putting the blood-sugar
                // view at the top.
                isAnyCarbohydrateMeasurement -> {
                    insulinView.visibility = View.GONE

                    (bloodSugarView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        verticalBias = 0F
                        matchConstraintPercentHeight = 0.625F
                        bloodSugarView.layoutParams = this
                    }

                    (carbohydrateView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintPercentHeight = 0.375F
                        carbohydrateView.layoutParams = this
                    }
                }
                else -> {
                    // With neither kind, blood sugar fills the height, and its verticalBias stays
                    // at whatever an earlier call set.
                    carbohydrateView.visibility = View.GONE
                    insulinView.visibility = View.GONE

                    (bloodSugarView.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintPercentHeight = 1F
                        bloodSugarView.layoutParams = this
                    }
                }
            }
        }

        const val BLOOD_SUGAR_MINIMUM = 0.6F
        const val BLOOD_SUGAR_MAXIMUM = 33.33F
        /**
         * getBloodSugarLevel uses NORMAL_LIMIT and LOW_LIMIT as its thresholds.
         */
        const val BLOOD_SUGAR_NORMAL_LIMIT = 7.8F
        const val BLOOD_SUGAR_LOW_LIMIT = 4.0F
        const val BLOOD_SUGAR_DECIMAL_NUMBER = 1
    }
}
