/*
 * Extends the shared measurement fields with occasion, mood, a blood sugar value and an optional
 * device record, and defines equality on those values.
 */
package hu.calreno.dkp.model

import hu.calreno.dkp.enums.Mood
import hu.calreno.dkp.enums.Occasion
import java.util.Objects

open class BloodSugarMeasurementModel : MeasurementModel() {

    var occasion : Occasion? = null
    var mood : Mood? = null
    var bloodSugar: Float? = null
    var accuChekDeviceModel: AccuChekDeviceModel? = null

    override fun toString(): String {
        return "BloodSugarMeasurementModel(occasion=$occasion, mood=$mood, bloodSugar=$bloodSugar)"
    }

    /**
     * Equal only when the base fields also match; accuChekDeviceModel is left out, so readings
     * from different devices can still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        val bloodSugarMeasurementModel = other as? BloodSugarMeasurementModel ?: return false
        return super.equals(bloodSugarMeasurementModel)
                && Objects.equals(occasion, bloodSugarMeasurementModel.occasion)
                && Objects.equals(mood, bloodSugarMeasurementModel.mood)
                && Objects.equals(bloodSugar, bloodSugarMeasurementModel.bloodSugar)
    }

    override fun hashCode(): Int {
        return Objects.hash(occasion, mood, sharedId, bloodSugar) xor super.hashCode()
    }

}
