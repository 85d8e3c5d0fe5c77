package hu.calreno.dkp.util

import android.content.Context
import hu.calreno.dkp.R
import hu.calreno.dkp.stub.RecipeCategory
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * decimalFormatter always writes a decimal point (callers swap it for a comma or parse it back);
 * the value-with-unit texts show a comma, and "please choose" for no value.
 */
class Formatter : IFormatter {

    override fun decimalFormatter(number: Float, decimal: Int): String = String.format(Locale.US, "%.${decimal}f", number)

    override fun decimalFormatter(number: Double, decimal: Int): String = String.format(Locale.US, "%.${decimal}f", number)

    override fun getCarbohydrateString(applicationContext: Context, number: Float?): String =
        withUnit(applicationContext, number, R.string.carbohydrate_unit)

    override fun getInsulinString(applicationContext: Context, number: Float?): String =
        withUnit(applicationContext, number, R.string.insulin_unit)

    override fun formatPrice(price: Double, fractionDigits: Int): String {
        val format = NumberFormat.getNumberInstance(Locale("hu"))
        format.minimumFractionDigits = fractionDigits
        format.maximumFractionDigits = fractionDigits
        return format.format(price)
    }

    override fun getBloodSugarString(applicationContext: Context, number: Float?): String =
        withUnit(applicationContext, number, R.string.blood_sugar_unit)

    /**
     * The saving in whole percent of the original price, without the percent sign.
     */
    override fun getDiscountPercent(price: Double, discountPrice: Double): String =
        if (price > 0) ((price - discountPrice) / price * 100).roundToInt().toString() else "0"

    override fun formatRecipeCategoryHeaderTitle(category: RecipeCategory): String = category.title ?: ""

    override fun getBarValue(context: Context, value: Float): String = decimalFormatter(value).replace(".", ",")

    private fun withUnit(context: Context, number: Float?, unitRes: Int): String =
        number?.let { "${decimalFormatter(it).replace(".", ",")} ${context.getString(unitRes)}" }
            ?: context.getString(R.string.please_choose)
}
