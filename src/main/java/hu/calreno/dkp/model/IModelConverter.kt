/*
 * Converts between server stub objects (articles, categories, coupons, recipes), database table
 * rows and in-app measurement models, and maps mood and occasion values to and from localized
 * text. Most conversions store the whole source object as a JSON string in a row column through
 * JSONHelper, copying only key fields such as ids and REST URLs into their own columns; the
 * reverse direction parses that stored JSON back into the stub class. Measurements also carry a
 * type column: writing picks it from the model's runtime class, and reading branches on it,
 * choosing one of two date formats by inspecting the raw JSON text. Converters are stateless and
 * can be called in any order.
 */
package hu.calreno.dkp.model

import android.content.Context
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.ChartType
import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.enums.Mood
import hu.calreno.dkp.enums.Occasion
import hu.calreno.dkp.repository.base.tables.Discounts
import hu.calreno.dkp.repository.base.tables.Measurement
import hu.calreno.dkp.repository.base.tables.News
import hu.calreno.dkp.repository.base.tables.NewsCategory
import hu.calreno.dkp.repository.base.tables.Recipes
import hu.calreno.dkp.repository.base.tables.RecipesCategory
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category
import hu.calreno.dkp.stub.Coupon
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory
import hu.calreno.dkp.util.IDateHelper
import java.util.Calendar
import java.util.Comparator

/**
 * All converters are extension functions declared inside the interface with default bodies, so
 * they can only be called where an IModelConverter is in scope as a receiver, such as inside a
 * class that implements it.
 */
interface IModelConverter
{
    // Builds one News row per Article in input order, copying id, categoryId and restUrl into
    // columns and keeping the full article as JSON; an empty list yields an empty list.
    fun ArrayList<Article>.toNewsList(jsonHelper: JSONHelper): ArrayList<News>
    {
        val newsList = ArrayList<News>()

        for (a in this)
        {
            val entity = News(a.id, a.categoryId, a.restUrl, jsonHelper.convertObjectToJSON(a))
            newsList.add(entity)
        }

        return newsList
    }

    // Same scheme as toNewsList for categories: id and restUrl become columns and the whole
    // category is kept as JSON.
    fun ArrayList<Category>.toNewsCategoryList(jsonHelper: JSONHelper): ArrayList<NewsCategory>
    {
        val newsCategoryList = ArrayList<NewsCategory>()

        for (a in this)
        {
            val entity = NewsCategory(a.id, a.restUrl, jsonHelper.convertObjectToJSON(a))
            newsCategoryList.add(entity)
        }

        return newsCategoryList
    }


    // Keeps only blood sugar, insulin and carbohydrate models; notes and any other subclass are
    // dropped, so the result can be shorter than the input.
    fun ArrayList<MeasurementModel>.toChartViewModelList(): ArrayList<ChartViewModel>
    {
        val chartModelList = ArrayList<ChartViewModel>()

        for (m in this)
        {
            if (m is BloodSugarMeasurementModel ||
                m is InsulinMeasurementModel ||
                m is CarbohydrateMeasurementModel)
            {
                val chartModel = ChartViewModel()

                // A fresh Calendar starts at the current time, but the next line replaces its
                // instant with the measurement date; a null measurementDate throws at the !!.
                chartModel.time = Calendar.getInstance()
                chartModel.time!!.time = m.measurementDate!!

                // The plotted value and chart type both come from the concrete subclass, so every
                // chart point has a type matching its value field.
                if (m is BloodSugarMeasurementModel)
                {
                    chartModel.value = m.bloodSugar
                    chartModel.type = ChartType.BLOOD_SUGAR
                }
                else if (m is InsulinMeasurementModel)
                {
                    chartModel.value = m.milliliter
                    chartModel.type = ChartType.INSULIN
                }
                else if (m is CarbohydrateMeasurementModel)
                {
                    chartModel.value = m.gramm
                    chartModel.type = ChartType.CARBOHYDRATE
                }

                chartModelList.add(chartModel)
            }
        }

        return chartModelList
    }


    // The when is exhaustive with no else branch, so adding a constant to MeasurementAvarageType
    // stops compilation until it is mapped here.
    fun MeasurementAvarageType.toNumber(): Int
    {
        return when (this)
        {
            MeasurementAvarageType.DAYS_7 -> 7
            MeasurementAvarageType.DAYS_14 -> 14
            MeasurementAvarageType.DAYS_30 -> 30
            MeasurementAvarageType.DAYS_90 -> 90
        }
    }


    // The coupon id becomes the row key and a null couponId throws at the !!; the whole coupon is
    // stored as JSON.
    fun Coupon.toDiscount(jsonHelper: JSONHelper): Discounts
    {
        val discount = Discounts()
        discount.id = this.couponId!!
        discount.discountJson = jsonHelper.convertObjectToJSON(this)

        return discount
    }

    // Inverse of toNewsCategoryList, parsing each row's stored JSON in input order.
    fun ArrayList<NewsCategory>.toCategoryList(jsonHelper: JSONHelper): ArrayList<Category>
    {
        val categoryList = ArrayList<Category>()

        for (n in this)
        {
            val category = n.toCategory(jsonHelper)

            categoryList.add(category)
        }

        return categoryList
    }

    // Both !! operators mean a null JSON column or a null parse result throws instead of returning
    // null.
    fun NewsCategory.toCategory(jsonHelper: JSONHelper): Category
    {
        return jsonHelper.convertJSONToObject(this.newsCategoryJson!!, Category::class.java)!!
    }

    // Parses each News row back into an Article, then orders the result by id descending.
    fun ArrayList<News>.toArticleList(jsonHelper: JSONHelper): ArrayList<Article>
    {
        val articleList = ArrayList<hu.calreno.dkp.stub.Article>()

        for (n in this)
        {
            val article = n.toArticle(jsonHelper)
            articleList.add(article)
        }

//        Sort News
        if (articleList.count() > 1)
        {
            // Arguments are swapped (r2 before r1) to give descending order, e.g. ids 3, 7, 5 come
            // out as 7, 5, 3; lists of zero or one item skip the sort.
            articleList.sortWith(Comparator { r1: hu.calreno.dkp.stub.Article, r2: hu.calreno.dkp.stub.Article ->
                compareValues(r2.id, r1.id)
            })
        }

        return articleList
    }

    // Reads the stored JSON column; a null column or a null parse result throws through the !!
    // operators.
    fun News.toArticle(jsonHelper: JSONHelper): hu.calreno.dkp.stub.Article
    {
        return jsonHelper.convertJSONToObject(this.newsJson!!, hu.calreno.dkp.stub.Article::class.java)!!
    }


    // Dates stored with a zone offset ("+") use the new format, others the legacy one
    private fun isNewMeasurementDate(measurement: String): Boolean
    {
        // Works on the raw JSON text, not a parsed object: it takes everything after the first
        // occurrence of the measurementDate key, up to and including the next comma. For
        // "measurementDate":"<time>+0100","sharedId" that span contains "+", so the result is
        // true. If the key is absent, index [1] throws; if no comma follows, indexOfFirst gives
        // -1, the range 0..-1 is empty, and the result is false.
        val measurementDateSubstring = measurement.split("measurementDate")[1]
        val index: Int = measurementDateSubstring.indexOfFirst { x -> x.toString() == "," }

        return measurementDateSubstring.subSequence(0..index).contains("+")
    }

    // Rebuilds typed models from rows by branching on the type column; every type other than
    // BLOOD_SUGAR, INSULIN and CARBOHYDRATE falls into the note branch.
    fun ArrayList<Measurement>.toMeasurementModelList(jsonHelper: JSONHelper): ArrayList<MeasurementModel>
    {
        val modelList = ArrayList<MeasurementModel>()

        for (measurement in this)
        {
            when (measurement.type)
            {
                MeasurementType.BLOOD_SUGAR ->
                {
                    val measurementModel = BloodSugarMeasurementModel()

                    // The stored JSON is parsed into the subclass with the date format chosen per
                    // row, so rows written with either format can be read in one list; a null JSON
                    // column or parse result throws.
                    val measurementVersion = jsonHelper.convertJSONToObject(measurement.measurementJson!!,
                                                                        BloodSugarMeasurementModel::class.java,
                                                                        if (isNewMeasurementDate(measurement.measurementJson!!))
                                                                            IDateHelper.measurementDateFormat
                                                                        else
                                                                            IDateHelper.legacyDatabaseAccuChekTimeFormatter)!!

                    // User id, user name and measurement id come from the row columns rather than
                    // the parsed JSON, so the columns win if the two disagree; the remaining
                    // fields are copied from the parsed object into a fresh model.
                    measurementModel.userId = measurement.userId
                    measurementModel.userName = measurement.userName
                    measurementModel.id = measurement.measurementId
                    measurementModel.measurementDate = measurementVersion.measurementDate
                    measurementModel.modifyDate = measurementVersion.modifyDate
                    measurementModel.sharedId = measurementVersion.sharedId
                    measurementModel.bloodSugar = measurementVersion.bloodSugar
                    measurementModel.occasion = measurementVersion.occasion
                    measurementModel.mood = measurementVersion.mood
                    measurementModel.accuChekDeviceModel = measurementVersion.accuChekDeviceModel

                    modelList.add(measurementModel)
                }
                MeasurementType.INSULIN ->
                {
                    // Same pattern as the blood sugar branch; only milliliter and insulinType are
                    // type-specific.
                    val measurementModel = InsulinMeasurementModel()

                    val measurementVersion = jsonHelper.convertJSONToObject(measurement.measurementJson!!,
                                                                        InsulinMeasurementModel::class.java,
                                                                        if (isNewMeasurementDate(measurement.measurementJson!!))
                                                                            IDateHelper.measurementDateFormat
                                                                        else
                                                                            IDateHelper.legacyDatabaseAccuChekTimeFormatter)!!

                    measurementModel.userId = measurement.userId
                    measurementModel.userName = measurement.userName
                    measurementModel.id = measurement.measurementId
                    measurementModel.measurementDate = measurementVersion.measurementDate
                    measurementModel.modifyDate = measurementVersion.modifyDate
                    measurementModel.sharedId = measurementVersion.sharedId
                    measurementModel.milliliter = measurementVersion.milliliter
                    measurementModel.insulinType = measurementVersion.insulinType

                    modelList.add(measurementModel)
                }
                MeasurementType.CARBOHYDRATE ->
                {
                    // Same pattern; only gramm is type-specific.
                    val measurementModel = CarbohydrateMeasurementModel()

                    val measurementVersion = jsonHelper.convertJSONToObject(measurement.measurementJson!!,
                                                                        CarbohydrateMeasurementModel::class.java,
                                                                        if (isNewMeasurementDate(measurement.measurementJson!!))
                                                                            IDateHelper.measurementDateFormat
                                                                        else
                                                                            IDateHelper.legacyDatabaseAccuChekTimeFormatter)!!

                    measurementModel.userId = measurement.userId
                    measurementModel.userName = measurement.userName
                    measurementModel.id = measurement.measurementId
                    measurementModel.measurementDate = measurementVersion.measurementDate
                    measurementModel.modifyDate = measurementVersion.modifyDate
                    measurementModel.sharedId = measurementVersion.sharedId
                    measurementModel.gramm = measurementVersion.gramm

                    modelList.add(measurementModel)
                }
                else ->
                {
                    // Used for NOTE rows and any other type value; only the note text is
                    // type-specific.
                    val measurementModel = NoteMeasurementModel()

                    val measurementVersion = jsonHelper.convertJSONToObject(measurement.measurementJson!!,
                                                                        NoteMeasurementModel::class.java,
                                                                        if (isNewMeasurementDate(measurement.measurementJson!!))
                                                                            IDateHelper.measurementDateFormat
                                                                        else
                                                                            IDateHelper.legacyDatabaseAccuChekTimeFormatter)!!

                    measurementModel.id = measurement.measurementId
                    measurementModel.userId = measurement.userId
                    measurementModel.userName = measurement.userName
                    measurementModel.measurementDate = measurementVersion.measurementDate
                    measurementModel.modifyDate = measurementVersion.modifyDate
                    measurementModel.sharedId = measurementVersion.sharedId
                    measurementModel.note = measurementVersion.note

                    modelList.add(measurementModel)
                }
            }
        }

        return modelList
    }

    // Calls toMeasurement without a databaseId, so every resulting row gets null in that
    // constructor slot.
    fun ArrayList<MeasurementModel>.toMeasurementList(jsonHelper: JSONHelper): ArrayList<Measurement>
    {
        val measurementList = ArrayList<Measurement>()

        for (m in this)
        {
            val measurement = m.toMeasurement(jsonHelper)
            measurementList.add(measurement)
        }

        return measurementList
    }

    // The type column is derived from the runtime class, and any model that is not blood sugar,
    // insulin or carbohydrate is stored as NOTE. This mirrors the branching in
    // toMeasurementModelList, so a row written here reads back as the same subclass. databaseId
    // defaults to null when not supplied.
    fun MeasurementModel.toMeasurement(jsonHelper: JSONHelper, databaseId: Long? = null): Measurement
    {
        val measurementType: MeasurementType

        when (this)
        {
            is BloodSugarMeasurementModel ->
            {
                measurementType = MeasurementType.BLOOD_SUGAR
            }
            is InsulinMeasurementModel ->
            {
                measurementType = MeasurementType.INSULIN
            }
            is CarbohydrateMeasurementModel ->
            {
                measurementType = MeasurementType.CARBOHYDRATE
            }
            else ->
            {
                measurementType = MeasurementType.NOTE
            }
        }

        // userId, id and userName are stored both as columns and inside the JSON;
        // toMeasurementModelList restores them from the columns.
        return Measurement(databaseId,
                           this.userId,
                           this.id,
                           this.userName,
                           measurementType,
                           jsonHelper.convertObjectToJSON(this))
    }


    // Rewrites quoted enum names for mood and occasion into their ordinal numbers by exact text
    // replacement, e.g. "mood":"GOOD" becomes "mood": followed by Mood.GOOD.ordinal with no
    // quotes. Matching requires no whitespace around the colon. The closing quote in each pattern
    // keeps "mood":"WEAK" from matching inside "mood":"VERY_WEAK", so the replacement order does
    // not matter. Output depends on the enums' declaration order, because reordering constants
    // changes their ordinals.
    fun replaceMeasurementStringEnumToInt(json: String): String
    {
        var jsonString = json.replace("\"mood\":\"NONE\"", "\"mood\":${Mood.NONE.ordinal}")
        jsonString = jsonString.replace("\"mood\":\"VERY_WEAK\"", "\"mood\":${Mood.VERY_WEAK.ordinal}")
        jsonString = jsonString.replace("\"mood\":\"WEAK\"", "\"mood\":${Mood.WEAK.ordinal}")
        jsonString = jsonString.replace("\"mood\":\"NEUTRAL\"", "\"mood\":${Mood.NEUTRAL.ordinal}")
        jsonString = jsonString.replace("\"mood\":\"GOOD\"", "\"mood\":${Mood.GOOD.ordinal}")
        jsonString = jsonString.replace("\"mood\":\"PERFECT\"", "\"mood\":${Mood.PERFECT.ordinal}")

        jsonString = jsonString.replace("\"occasion\":\"NONE\"", "\"occasion\":${Occasion.NONE.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_BREAKFAST\"", "\"occasion\":${Occasion.BEFORE_BREAKFAST.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"AFTER_BREAKFAST\"", "\"occasion\":${Occasion.AFTER_BREAKFAST.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_LUNCH\"", "\"occasion\":${Occasion.BEFORE_LUNCH.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"AFTER_LUNCH\"", "\"occasion\":${Occasion.AFTER_LUNCH.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_BREAKFAST\"", "\"occasion\":${Occasion.BEFORE_BREAKFAST.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_DINNER\"", "\"occasion\":${Occasion.BEFORE_DINNER.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"AFTER_DINNER\"", "\"occasion\":${Occasion.AFTER_DINNER.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_BED\"", "\"occasion\":${Occasion.BEFORE_BED.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_EXERCISE\"", "\"occasion\":${Occasion.BEFORE_EXERCISE.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"AFTER_EXERCISE\"", "\"occasion\":${Occasion.AFTER_EXERCISE.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"STRESS\"", "\"occasion\":${Occasion.STRESS.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"BEFORE_MENSTRUATION\"", "\"occasion\":${Occasion.BEFORE_MENSTRUATION.ordinal}")
        jsonString = jsonString.replace("\"occasion\":\"OTHER\"", "\"occasion\":${Occasion.OTHER.ordinal}")

        return jsonString
    }


    // Accepts a null receiver; both null and NONE produce the please_choose prompt text.
    fun Mood?.toMoodString(context: Context): String
    {
        return when (this)
        {
            Mood.NONE -> context.getString(R.string.please_choose)
            Mood.VERY_WEAK -> context.getString(R.string.measurement_mood_very_weak)
            Mood.WEAK -> context.getString(R.string.measurement_mood_weak)
            Mood.NEUTRAL -> context.getString(R.string.measurement_mood_normal)
            Mood.GOOD -> context.getString(R.string.measurement_mood_good)
            Mood.PERFECT -> context.getString(R.string.measurement_mood_perfect)
            else -> context.getString(R.string.please_choose)
        }
    }

    // Inverse of toMoodString, comparing against strings resolved from the given context, so it
    // only recognises text in the current locale. Anything else, including null and the
    // please_choose text, gives NONE. If two resources resolve to the same text, the first
    // matching branch wins.
    fun String?.toMood(context: Context): Mood
    {
        return when (this)
        {
            context.getString(R.string.measurement_mood_very_weak) -> Mood.VERY_WEAK
            context.getString(R.string.measurement_mood_weak) -> Mood.WEAK
            context.getString(R.string.measurement_mood_normal) -> Mood.NEUTRAL
            context.getString(R.string.measurement_mood_good) -> Mood.GOOD
            context.getString(R.string.measurement_mood_perfect) -> Mood.PERFECT
            else -> Mood.NONE
        }
    }


    // Accepts a null receiver; null and NONE both produce the please_choose prompt, and every
    // other constant maps to its own resource.
    fun Occasion?.toOccasionString(context: Context): String
    {
        return when (this)
        {
            Occasion.NONE -> context.getString(R.string.please_choose)
            Occasion.BEFORE_BREAKFAST -> context.getString(R.string.measurement_before_breakfast)
            Occasion.AFTER_BREAKFAST -> context.getString(R.string.measurement_after_breakfast)
            Occasion.BEFORE_LUNCH -> context.getString(R.string.measurement_before_lunch)
            Occasion.AFTER_LUNCH -> context.getString(R.string.measurement_after_lunch)
            Occasion.BEFORE_DINNER -> context.getString(R.string.measurement_before_dinner)
            Occasion.AFTER_DINNER -> context.getString(R.string.measurement_after_dinner)
            Occasion.BEFORE_BED -> context.getString(R.string.measurement_before_sleep)
            Occasion.BEFORE_EXERCISE -> context.getString(R.string.measurement_before_exercise)
            Occasion.AFTER_EXERCISE -> context.getString(R.string.measurement_after_exercise)
            Occasion.STRESS -> context.getString(R.string.measurement_stress)
            Occasion.BEFORE_MENSTRUATION -> context.getString(R.string.measurement_before_menstruation)
            Occasion.OTHER -> context.getString(R.string.measurement_other)
            else -> context.getString(R.string.please_choose)
        }
    }

    // Inverse of toOccasionString with the same rules as toMood: only current-locale text matches,
    // and anything unrecognised, including null, gives NONE.
    fun String?.toOccasion(context: Context): Occasion
    {
        return when (this)
        {
            context.getString(R.string.measurement_before_breakfast) -> Occasion.BEFORE_BREAKFAST
            context.getString(R.string.measurement_after_breakfast) -> Occasion.AFTER_BREAKFAST
            context.getString(R.string.measurement_before_lunch) -> Occasion.BEFORE_LUNCH
            context.getString(R.string.measurement_after_lunch) -> Occasion.AFTER_LUNCH
            context.getString(R.string.measurement_before_dinner) -> Occasion.BEFORE_DINNER
            context.getString(R.string.measurement_after_dinner) -> Occasion.AFTER_DINNER
            context.getString(R.string.measurement_before_sleep) -> Occasion.BEFORE_BED
            context.getString(R.string.measurement_before_exercise) -> Occasion.BEFORE_EXERCISE
            context.getString(R.string.measurement_after_exercise) -> Occasion.AFTER_EXERCISE
            context.getString(R.string.measurement_stress) -> Occasion.STRESS
            context.getString(R.string.measurement_before_menstruation) -> Occasion.BEFORE_MENSTRUATION
            context.getString(R.string.measurement_other) -> Occasion.OTHER
            else -> Occasion.NONE
        }
    }


    // A null id throws at the !!; restURL and title are copied into columns, and the whole
    // category is kept as JSON.
    fun RecipeCategory.toRecipesCategory(jsonHelper: JSONHelper): RecipesCategory
    {
        val recipes = RecipesCategory()
        recipes.id = this.id!!
        recipes.restUrl = this.restURL
        recipes.name = this.title
        recipes.recipesCategoryJson = jsonHelper.convertObjectToJSON(this)

        return recipes
    }

    // A null id or a null categories list throws at the !!; publishTime is the creation Date's
    // millisecond value, or null when createDate is null.
    fun Recipe.toRecipes(jsonHelper: JSONHelper): Recipes
    {
        val recipes = Recipes()
        recipes.id = this.id!!
        recipes.restUrl = this.restURL
        recipes.publishTime = this.createDate?.time

        // Category ids are joined with a leading and trailing pipe, e.g. categories 3 and 12 give
        // "|3|12|" and an empty list gives "|". Enclosing each id in pipes means the text "|3|"
        // cannot match inside "|13|".
        val categoryIds = StringBuilder()
        categoryIds.append("|")

        for (c in this.categories!!)
        {
            // toLong writes each id as a plain integer in the text.
            categoryIds.append(c.toLong().toString())
            categoryIds.append("|")
        }

        recipes.categoryIds = categoryIds.toString()

        recipes.recipesJson = jsonHelper.convertObjectToJSON(this)

        return recipes
    }

    // Inverse of toRecipesCategory, reading only the stored JSON and ignoring the separate
    // columns; a null column or parse result throws.
    fun RecipesCategory.toRecipeCategory(jsonHelper: JSONHelper): RecipeCategory
    {
        return jsonHelper.convertJSONToObject(this.recipesCategoryJson!!, RecipeCategory::class.java)!!
    }

    // Inverse of toRecipes, reading only the stored JSON, so the categoryIds and publishTime
    // columns are not needed to restore a Recipe.
    fun Recipes.toRecipe(jsonHelper: JSONHelper): Recipe
    {
        return jsonHelper.convertJSONToObject(this.recipesJson!!, Recipe::class.java)!!
    }
}
