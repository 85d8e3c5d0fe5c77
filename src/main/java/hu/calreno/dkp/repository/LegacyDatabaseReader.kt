/*
 * Imports blood sugar measurements from an older on-device SQLite database named dkp_app and turns
 * each row into a BloodSugarMeasurementModel. The helper opens that database at schema version 11,
 * and its onCreate and onUpgrade are empty, so it reads the existing tables without changing them.
 * getAllLegacyMeasurements first checks sqlite_master for the measurement table, then maps every
 * row. dropLegacyDatabase deletes the file, so reading has to happen before dropping. A read after
 * the drop finds no table and returns null.
 */
package hu.calreno.dkp.repository

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.Mood
import hu.calreno.dkp.enums.Occasion
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.AccuChekDeviceModel
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.util.IDateHelper

import java.util.Date

class LegacyDatabaseReader(val context: Context) : SQLiteOpenHelper(context,
   legacyDatabaseName, null, 11), IDateHelper {
   override fun onCreate(db: SQLiteDatabase) {

   }

   override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

   }

   /**
    * Returns null when the measurement table does not exist, and an empty list when the table
    * exists but has no rows, so callers can tell the two cases apart.
    */
   fun getAllLegacyMeasurements(): ArrayList<BloodSugarMeasurementModel>? {
      val db = readableDatabase

      val tableExistsCursor: Cursor? =
         db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='$TABLE_MEASUREMENT';",
            null);
      if (!(tableExistsCursor!!.count > 0))
         return null

      val results = arrayListOf<BloodSugarMeasurementModel>()
      db.rawQuery("select * from $TABLE_MEASUREMENT", null).use {
         if (it.moveToFirst()) {
            do {
               val measurement = BloodSugarMeasurementModel()
               measurement.id = it.getString(it.getColumnIndex(MEASUREMENT_ID))

               // Dates are stored as text and are parsed with the legacy AccuChek formatter, not a
               // timestamp column.
               measurement.measurementDate = IDateHelper.legacyDatabaseAccuChekTimeFormatter.parse(
                  it.getString(it.getColumnIndex(MEASUREMENT_DATE)))
               // The stored integer is used as the enum ordinal, so 0 maps to the first Occasion
               // constant. Reordering the enum would change which value old rows get.
               measurement.occasion = Occasion.values()[it.getInt(it.getColumnIndex(OCCASION))]
               measurement.mood = Mood.values()[it.getInt(it.getColumnIndex(MOOD))]
               measurement.bloodSugar = it.getFloat(it.getColumnIndex(BLOOD_SUGAR))

               // Only the value 1 marks a device reading. Such rows get a placeholder device with
               // serial "-1" and sequence -1, because the legacy row carries neither.
               val isDeviceMeasure = it.getInt(it.getColumnIndex(DEVICE_MEASURE)) == 1
               if (isDeviceMeasure) {
                  val accuChekDeviceModel = AccuChekDeviceModel().apply {
                     deviceSerialNumber = "-1"
                     sequenceNumber = -1
                  }
                  measurement.accuChekDeviceModel = accuChekDeviceModel
               }
               // The modify date is set to the import time. The stored modify_date column is not
               // read.
               measurement.modifyDate = Date()
               measurement.userId = it.getString(it.getColumnIndex(USER_ID))
               measurement.userName = it.getString(it.getColumnIndex(USER_NAME))
               measurement.sharedId = it.getString(it.getColumnIndex(SHARED_ID))

               // Own measurements fall back to the session's user name, shared ones get a generic label
               if (measurement.userName.isNullOrBlank()) {
                  if (measurement.sharedId == null)
                     // If the session yields no user name, the row is kept with a blank name.
                     measurement.userName = ClientSession.checkNonNull { it.userName } ?: ""
                  else
                     measurement.userName = context.getString(R.string.imported_measurement)
               }

               results.add(measurement)
            } while (it.moveToNext())
         }
      }

      return results
   }

   /**
    * Removes the whole legacy database file by name, not just the measurement table.
    */
   fun dropLegacyDatabase() {
      context.deleteDatabase(legacyDatabaseName)
   }

   companion object {
      const val legacyDatabaseName = "dkp_app"
      private const val TABLE_MEASUREMENT = "measurement"

      private const val OCCASION = "occasion"
      private const val MOOD = "mood"
      private const val BLOOD_SUGAR = "bloodsugar"
      private const val FOOD_PORTION = "food_portion"
      private const val MEASUREMENT_PRIMARY_KEY_ID = "id"
      private const val DEVICE_MEASURE = "is_device_measure"
      private const val MODIFY_DATE = "modify_date"
      private const val MEASUREMENT_DATE = "measurement_date"
      private const val MEASUREMENT_ID = "measurement_id"
      private const val USER_ID = "user_id"
      private const val USER_NAME = "user_name"
      private const val SHARED_ID = "shared_id"
   }
}
