/*
 * Three chart kinds matching MeasurementType's quantities, with no constant for NOTE.
 */
package hu.calreno.dkp.enums

enum class ChartType {
    BLOOD_SUGAR,
    INSULIN,
    CARBOHYDRATE
}
