/*
 * A key-value storage contract with a typed save and get pair for each value kind. It also has
 * JSON helpers for single objects and lists, where a Jackson TypeReference can carry generic list
 * type information. PreInstallDbHelper treats a non-null getLong result as proof that an install
 * already ran, and records installs with saveLong.
 */
package hu.belnenia.cvframeworklibrary.repository

import com.fasterxml.jackson.core.type.TypeReference

import java.util.ArrayList
import java.util.Date
import java.util.HashSet

interface IPreferences {
    fun saveInt(key:String,value:Int)
    fun getInt(key:String):Int?
    fun saveBool(key:String,value:Boolean)

    fun getBoolDefaultTrue(key:String):Boolean?
    fun getBoolDefaultFalse(key: String): Boolean?

    fun saveString(key:String,value:String);
    fun getString(key:String):String?
    fun getStringSet(key:String):HashSet<String>?
    fun saveStringSet(key:String,value:HashSet<String>?)


    fun saveLong(key:String,value:Long)
    fun getLong(key:String):Long?

    fun saveDate(key:String,value:Date)
    fun getDate(key:String):Date?

    fun saveJSONObject(key:String,
                       obj: Any
    )
    fun <T> getJSONObject(key:String,cls:Class<T>): T?


    fun <T> saveJSONList(key:String,
                         list: ArrayList<T>
    )

    /**
     * The TypeReference keeps the element type of ArrayList<T>, which erasure removes at runtime.
     */
    fun <T> saveJSONList(key:String,
                         list: ArrayList<T>,
                         typeReferenceForTypeInfo: TypeReference<ArrayList<T>>
    )
    /**
     * cls names the element class used to rebuild each list entry.
     */
    fun <T> getJSONList(key:String,cls:Class<T>): ArrayList<T>?

    fun deleteKey(key:String)

    fun clear()

}
