/*
 * Base of the measurement types: holds identity, owner, sharing and timestamp fields, and tells
 * Jackson which subtype to build from JSON. The blood sugar, carbohydrate and insulin subclasses
 * add fields and call super.equals and super.hashCode, so these fields take part in their
 * equality.
 */
package hu.calreno.dkp.model

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date
import java.util.Objects

/**
 * Serialised JSON carries a "$type" property naming the subtype; for example "$type":
 * "InsulinMeasurementModel" deserialises into InsulinMeasurementModel. The backslash keeps Kotlin
 * from reading $type as a string template.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "\$type")
@JsonSubTypes(
    JsonSubTypes.Type(value = BloodSugarMeasurementModel::class, name = "BloodSugarMeasurementModel"),
    JsonSubTypes.Type(value = CarbohydrateMeasurementModel::class, name = "CarbohydrateMeasurementModel"),
    JsonSubTypes.Type(value = InsulinMeasurementModel::class, name = "InsulinMeasurementModel"),
    JsonSubTypes.Type(value = NoteMeasurementModel::class, name = "NoteMeasurementModel")
)
open class MeasurementModel{
    var id: String? = null
    var userId: String? = null
    var userName : String? = null
    var sharedId: String? = null
    var measurementDate: Date? = null
    var modifyDate: Date? = null

    override fun toString(): String {
        return "MeasurementModel(id=$id, userId=$userId, userName=$userName, shareId=$sharedId, measurementDate=$measurementDate, modifyDate=$modifyDate)"
    }

    override fun equals(other: Any?): Boolean {
        // Exact runtime class match, so a base instance never equals a subclass instance even with
        // identical fields.
        if (other == null || javaClass != other.javaClass) return false
        val measurementModel = other as MeasurementModel
        return Objects.equals(id, measurementModel.id)
                && Objects.equals(userId, measurementModel.userId)
                && Objects.equals(userName, measurementModel.userName)
                && Objects.equals(sharedId, measurementModel.sharedId)
                && Objects.equals(measurementDate, measurementModel.measurementDate)
                && Objects.equals(modifyDate, measurementModel.modifyDate)
    }

    override fun hashCode(): Int {
        return Objects.hash(id, userId, userName, sharedId, measurementDate, modifyDate)
    }

}
