/*
 * Room database that holds seven entity tables and registers MeasurementTypeConverter so enum
 * columns can be stored. Each abstract accessor gives callers a DAO, which Room implements. The
 * companion builds one shared instance on first request, and every later call returns that same
 * object.
 */
package hu.calreno.dkp.repository.base

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import hu.calreno.dkp.repository.base.converters.MeasurementTypeConverter
import hu.calreno.dkp.repository.base.tables.Discounts
import hu.calreno.dkp.repository.base.tables.Measurement
import hu.calreno.dkp.repository.base.tables.News
import hu.calreno.dkp.repository.base.tables.NewsCategory
import hu.calreno.dkp.repository.base.tables.Recipes
import hu.calreno.dkp.repository.base.tables.RecipesCategory
import hu.calreno.dkp.repository.base.tables.AccuChekDevice
import hu.calreno.dkp.repository.discount.DiscountDAO
import hu.calreno.dkp.repository.measurement.MeasurementDAO
import hu.calreno.dkp.repository.news.NewsDAO
import hu.calreno.dkp.repository.recipe.RecipesDAO
import hu.calreno.dkp.repository.sequenceNumber.SequenceNumberDAO

/**
 * The schema is at version 5, and exportSchema = false means Room writes no schema JSON at build
 * time.
 */
@Database(entities = [Discounts::class, AccuChekDevice::class, Measurement::class, Recipes::class, RecipesCategory::class, NewsCategory::class, News::class], version = 5, exportSchema = false)
@TypeConverters(MeasurementTypeConverter::class)
abstract class DkpDatabase : RoomDatabase() {
    abstract fun discountDAO(): DiscountDAO
    abstract fun sequenceNumberDAO(): SequenceNumberDAO
    abstract fun measurementDAO(): MeasurementDAO
    abstract fun recipesDAO(): RecipesDAO
    abstract fun newsDAO(): NewsDAO

    companion object {
        /**
         * Stays null until the first getDatabase call, then holds the only instance for the life
         * of the process.
         */
        private var instance: DkpDatabase? = null

        // Lazily creates the single shared database instance
        fun getDatabase(context: Context): DkpDatabase? {
            if (instance == null) {
                synchronized(DkpDatabase::class.java) {
                    // This second check inside the lock stops two threads that both saw null from
                    // each building a separate database.
                    if (instance == null) {
                        // Building from applicationContext keeps the long-lived instance from
                        // holding on to a caller's Activity or other short-lived context.
                        instance = Room.databaseBuilder(context.applicationContext,
                            DkpDatabase::class.java, "DkpDatabase")
                            .build()
                    }
                }
            }
            // Callers cast this result to DkpDatabase, which relies on the build above having
            // succeeded.
            return instance
        }

    }
}
