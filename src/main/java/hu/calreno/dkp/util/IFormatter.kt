/*
 * Declares formatting for numbers, prices, discounts, recipe category titles, chart bars and
 * carbohydrate, insulin and blood-sugar values; Float decimals default to one digit, Double
 * decimals to two and prices to none.
 */
package hu.calreno.dkp.util

import android.content.Context
import hu.calreno.dkp.stub.RecipeCategory

interface IFormatter {

    fun decimalFormatter(number: Float, decimal: Int = 1): String
    fun decimalFormatter(number: Double, decimal: Int = 2): String

    fun getCarbohydrateString(
        applicationContext: Context,
        number: Float?
    ): String

    fun getInsulinString(
        applicationContext: Context,
        number: Float?
    ): String

    fun formatPrice(price: Double, fractionDigits: Int = 0): String

    fun getBloodSugarString(
        applicationContext: Context,
        number: Float?
    ): String

    fun getDiscountPercent(price: Double, discountPrice: Double): String

    fun formatRecipeCategoryHeaderTitle(category: RecipeCategory): String

    fun getBarValue(context: Context, value: Float): String
}
