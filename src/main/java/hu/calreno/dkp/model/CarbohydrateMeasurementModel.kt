/*
 * Measurement subtype carrying a gram amount, with equality built on the base measurement fields.
 */
package hu.calreno.dkp.model

import java.util.Objects

open class CarbohydrateMeasurementModel : MeasurementModel() {

    var gramm: Float? = null

    override fun toString(): String {
        return "CarbohydrateMeasurementModel(gramm=$gramm)"
    }

    override fun equals(other: Any?): Boolean {
        val carbohydrateMeasurementModel = other as? CarbohydrateMeasurementModel ?: return false
        return super.equals(carbohydrateMeasurementModel)
                && Objects.equals(gramm, carbohydrateMeasurementModel.gramm)
    }

    /**
     * Xors the gram hash with the base hash; equal objects share both, so they hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(gramm) xor super.hashCode()
    }

}
