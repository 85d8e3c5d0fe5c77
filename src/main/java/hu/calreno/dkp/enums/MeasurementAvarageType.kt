/*
 * Constants run in order of the number in their names, 7 up to 90.
 */
package hu.calreno.dkp.enums

/**
 * Mérésátlagok típusai, státisztikákhoz
 *
 */
enum class MeasurementAvarageType {
    DAYS_7,
    DAYS_14,
    DAYS_30,
    DAYS_90
}
