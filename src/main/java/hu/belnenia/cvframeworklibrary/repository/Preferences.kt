/*
 * Stores and reads values by key in the private SharedPreferences file "CVApp". Objects and lists
 * are turned into JSON strings through JSONHelper and then stored by saveString, so they share one
 * key space with plain strings. Every write opens an editor and calls apply(), which writes to
 * disk in the background. Readers turn a missing key into null by checking for a sentinel default.
 * Context, ObjectMapper and JSONHelper come from Koin and must be registered before an instance is
 * built.
 */
package hu.belnenia.cvframeworklibrary.repository

import android.content.Context
import android.content.SharedPreferences
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.IOException
import java.util.Date

class Preferences : IPreferences, KoinComponent {

    companion object {
        const val PREF_FILE = "CVApp"
    }

    private var sharedPreferences: SharedPreferences

    private val objectMapper: ObjectMapper by inject()
    private val context: Context by inject()
    private val jsonHelper: JSONHelper by inject()

    init {
        // The first read of the injected context resolves it from Koin, so building this class
        // fails if no Context is registered.
        sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    }

    override fun saveJSONObject(key: String, obj: Any) {
        val jsonString: String = jsonHelper.convertObjectToJSON(obj)
        saveString(key, jsonString)
    }

    override fun <T> getJSONObject(key: String, cls: Class<T>): T? {
        // A missing key returns null without calling the converter.
        return if (getString(key) != null) {
            val jsonString: String = getString(key)!!
            jsonHelper.convertJSONToObject(jsonString, cls)
        } else null
    }

    /**
     * If conversion throws IOException, nothing is written and any older value under the key
     * stays.
     */
    override fun <T> saveJSONList(key: String, list: ArrayList<T>) {
        try {
            val jsonString: String = jsonHelper.convertListToJSON(list)
            saveString(key, jsonString)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The TypeReference gives the helper the full generic list type.
     */
    override fun <T> saveJSONList(key: String, list: ArrayList<T>, typeReferenceForTypeInfo: TypeReference<ArrayList<T>>) {
        try {
            val jsonString: String = jsonHelper.convertListToJSON(list,typeReferenceForTypeInfo)
            saveString(key, jsonString)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun <T> getJSONList(key: String, cls: Class<T>): ArrayList<T>? {
        return try {
            // This return leaves the whole function, so the helper is only called when a string is
            // stored.
            if (getString(key) == null) return null
            val jsonString: String = getString(key)!!
            jsonHelper.convertJSONToList(jsonString, cls)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun saveString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    override fun getString(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    override fun saveStringSet(key: String, value: HashSet<String>?) {
        val editor = sharedPreferences.edit()
        editor.putStringSet(key, value)
        editor.apply()
    }

    override fun getStringSet(key: String): HashSet<String>? {
        // The default is an empty set, so a missing key gives an empty set, not null.
        return sharedPreferences.getStringSet(key, HashSet<String>()) as HashSet<String>?
    }

    override fun deleteKey(key: String) {
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }

    override fun getDate(key: String): Date? {
        // -1 marks a missing key, so a saved Date(-1) reads back as null.
        val time = sharedPreferences.getLong(key, -1)
        return if (time == -1L) null else Date(time)
    }

    override fun saveDate(key: String, value: Date) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value.time)
        editor.apply()
    }

    override fun getInt(key: String): Int? {
        // Int.MAX_VALUE marks a missing key, so saving Int.MAX_VALUE and reading it back gives
        // null. getLong works the same way with Long.MAX_VALUE.
        val i = sharedPreferences.getInt(key, Int.MAX_VALUE)
        return if (i == Int.MAX_VALUE) null else i
    }

    override fun saveInt(key: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    override fun getLong(key: String): Long? {
        val i = sharedPreferences.getLong(key, Long.MAX_VALUE)
        return if (i == Long.MAX_VALUE) null else i
    }

    override fun saveLong(key: String, value: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    override fun saveBool(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    override fun clear() {
        // Removes every key in the file, including the JSON entries.
        sharedPreferences.edit().clear().apply()
    }

    override fun getBoolDefaultTrue(key: String): Boolean? {
        // Never returns null. A missing key gives true here and false in getBoolDefaultFalse.
        return sharedPreferences.getBoolean(key, true)
    }

    override fun getBoolDefaultFalse(key: String): Boolean? {
        return sharedPreferences.getBoolean(key, false)
    }
}
