/*
 * Pairs a blood sugar measurement with a nullable database identifier.
 */
package hu.calreno.dkp.model

data class BloodSugarDatabaseModel (
    val dataBaseId: Long?,
    val bloodMeasurementModel : BloodSugarMeasurementModel
)
