/*
 * Wraps a Jackson ObjectMapper, injected by Koin, to turn JSON text into objects or lists and
 * back. Each conversion method takes an optional SimpleDateFormat. When one is given, it is set on
 * the injected mapper before converting, so it stays in effect for later calls until another
 * format is passed. Exceptions from Jackson are not caught and reach the caller.
 */
package hu.belnenia.cvframeworklibrary.utility

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.text.SimpleDateFormat

open class JSONHelper : KoinComponent {

	var dateFormat: SimpleDateFormat? = null
	/**
	 * Resolved lazily from Koin on first use, so an ObjectMapper definition must be registered
	 * before any conversion runs.
	 */
	private val objectMapper: ObjectMapper by this.inject()

	init {
		if(this.dateFormat != null)
			objectMapper.dateFormat = this.dateFormat
	}

	fun<T> convertJSONToList(jsonList: String, cls: Class<T>, dateFormat: SimpleDateFormat? = null): ArrayList<T> {
		if(dateFormat != null)
			objectMapper.dateFormat = dateFormat

		// Elements are read untyped first, then converted one by one to the requested class
		val objectList = objectMapper.readValue<ArrayList<*>>(jsonList,
			object : TypeReference<ArrayList<*>>(){})

		val newList = ArrayList<T>()
		objectList.forEach{
			newList.add(objectMapper.convertValue<T>(it, cls))
		}

		return newList
	}

	fun<T> convertListToJSON(list: ArrayList<T>, dateFormat: SimpleDateFormat? = null): String {
		if(dateFormat != null)
			objectMapper.dateFormat = dateFormat

		// T is erased at runtime, so this TypeReference carries no concrete element type; the
		// overload below lets callers pass a TypeReference that does.
		val writerType = object : TypeReference<ArrayList<T>>(){}
		return objectMapper.writerFor(writerType).writeValueAsString(list)
	}

	fun<T> convertListToJSON(list: ArrayList<T>, typeReferenceForTypeInfo: TypeReference<ArrayList<T>>, dateFormat: SimpleDateFormat? = null): String {
		if(dateFormat != null)
			objectMapper.dateFormat = dateFormat

		return objectMapper.writerFor(typeReferenceForTypeInfo).writeValueAsString(list)
	}

	fun convertObjectToJSON(obj: Any, dateFormat: SimpleDateFormat? = null) : String {
		if(dateFormat != null)
			objectMapper.dateFormat = dateFormat

		return objectMapper.writeValueAsString(obj)
	}

	fun<T> convertJSONToObject(jsonObject: String, cls: Class<T>, dateFormat: SimpleDateFormat? = null): T {
		if(dateFormat != null)
			objectMapper.dateFormat = dateFormat

		return objectMapper.readValue(jsonObject, cls)
	}
}
