/*
 * A SQLiteOpenHelper whose database is a prebuilt file copied from assets rather than built with
 * SQL. onCreate, onUpgrade and getReadableDatabase only notify optional listeners. The database
 * name and version come from the companion object and must be set before construction, because the
 * constructor force-unwraps both. installDatabaseFromAssets copies the asset file to the app
 * database path and stores timeStamp under each given key in the injected IPreferences. A later
 * call whose first key is already stored returns without copying.
 */
package hu.belnenia.cvframeworklibrary.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A null nameOfDatabase or versionOfDatabase throws NullPointerException here.
 */
class PreInstallDbHelper(val context: Context) : SQLiteOpenHelper(context,
    nameOfDatabase!!, null,
    versionOfDatabase!!), KoinComponent {

    private var onCreateListener: OnCreateListener? = null
    private var onUpGradeListener: OnUpGradeListener? = null
    private var getReadAbleDatabaseListener: GetReadAbleDatabaseListener? = null

    /**
     * Koin resolves this lazily on first access, which is the first install call with keys.
     */
    private val preferences: IPreferences by inject<IPreferences>()
    override fun getReadableDatabase(): SQLiteDatabase {
        // The listener runs before super opens the database, which may trigger onCreate or
        // onUpgrade.
        getReadAbleDatabaseListener?.getReadAbleDatabaseListener()
        return super.getReadableDatabase()
    }

    /**
     * No tables are created here; the contents come from the copied asset file.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        onCreateListener?.onCreate()
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        onUpGradeListener?.onUpGrade()
    }

    interface OnCreateListener {
        fun onCreate()
    }

    interface OnUpGradeListener {
        fun onUpGrade()
    }

    interface GetReadAbleDatabaseListener {
        fun getReadAbleDatabaseListener()

    }


    @Throws(Throwable::class)
    fun installDatabaseFromAssets(timeStamp: Long? = null, vararg timeStampKeys: String) {
        // Only the first key is checked. Calling with "k1","k2" copies the file and stores
        // timeStamp under both; the next call finds k1 and returns. With no keys, the file is
        // copied on every call and nothing is stored.
        if(timeStampKeys.isNotEmpty()){
            // Already installed once if the first key has a stored time stamp
            if(preferences.getLong(timeStampKeys[0])!=null){
                return
            }
        }
        // Copy the database from assets
        val inputStream: InputStream = context.assets.open("$assetsPath/${nameOfDatabase}.sqlite3")


        try {
            // The FileOutputStream replaces any existing file at this path.
            val path = context.getDatabasePath(nameOfDatabase).path
            val outFile = File(path)
            val myOutput = FileOutputStream(outFile)
            inputStream.copyTo(myOutput)

            inputStream.close()
            myOutput.flush()
            myOutput.close()
        } catch (e: Throwable) {
            throw RuntimeException("The $nameOfDatabase databases couldn't be installed.", e)
        }
        // Stored only after the copy, so a failed install is tried again on the next call.
        timeStampKeys.forEach {
            // timeStamp is force-unwrapped, so it must be non-null whenever keys are passed.
            preferences.saveLong(it,timeStamp!!)
        }

    }

    companion object{
        var nameOfDatabase: String? = null
        /**
         * The asset subfolder; name "app" resolves to "databases/app.sqlite3".
         */
        var assetsPath: String = "databases"
        var versionOfDatabase: Int? = null
    }

}
