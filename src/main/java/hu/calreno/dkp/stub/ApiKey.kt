/*
 * Mutable record of an API key with nullable fields for its timestamps and language, compared and
 * hashed by every field.
 */
package hu.calreno.dkp.stub

import java.util.Date
import java.util.Objects

open class ApiKey {
    var id: Int? = null
    var key: String? = null
    var insertDate: Date? = null
    var modifyDate: Date? = null
    var deleteDate: Date? = null
    var language: Language? = null


    override fun toString(): String {
        return "ApiKey(id=$id, key=$key, insertDate=$insertDate, modifyDate=$modifyDate, deleteDate=$deleteDate, language=$language)"
    }


    /**
     * The as? cast also accepts subclasses of this open class, and equality needs all six fields
     * to match, with null equal only to null.
     */
    override fun equals(other: Any?): Boolean {
        val apiKey = other as? ApiKey ?: return false
        return id == apiKey.id && key == apiKey.key && insertDate == apiKey.insertDate && modifyDate == apiKey.modifyDate && deleteDate == apiKey.deleteDate && language == apiKey.language
    }


    override fun hashCode(): Int {
        return Objects.hash(id, key, insertDate, modifyDate, deleteDate, language)
    }
}
