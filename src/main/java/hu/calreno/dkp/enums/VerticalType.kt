/*
 * Three vertical positions ordered top to bottom, so TOP has ordinal 0.
 */
package hu.calreno.dkp.enums

enum class VerticalType {
    TOP,
    CENTER,
    BOTTOM
}
