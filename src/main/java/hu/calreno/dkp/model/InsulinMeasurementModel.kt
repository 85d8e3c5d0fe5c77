/*
 * Measurement subtype recording an insulin amount and a free-text insulin type, layered on the
 * base measurement's equality.
 */
package hu.calreno.dkp.model

import java.util.Objects

open class InsulinMeasurementModel : MeasurementModel() {

    var milliliter: Float? = null
    var insulinType: String? = null

    override fun toString(): String {
        return "InsulinMeasurementModel(milliliter=$milliliter, insulinType=$insulinType)"
    }

    /**
     * The base check demands the exact same runtime class, so a subclass instance never equals a
     * plain InsulinMeasurementModel.
     */
    override fun equals(other: Any?): Boolean {
        val insulinMeasurementModel = other as? InsulinMeasurementModel ?: return false
        return super.equals(insulinMeasurementModel)
                && Objects.equals(milliliter, insulinMeasurementModel.milliliter)
                && Objects.equals(insulinType, insulinMeasurementModel.insulinType)
    }

    override fun hashCode(): Int {
        return Objects.hash(milliliter, insulinType) xor super.hashCode()
    }

}
