/*
 * Three horizontal positions; CENTER comes last here, unlike in VerticalType, where it sits
 * second.
 */
package hu.calreno.dkp.enums

enum class HorizontalType {
    LEFT,
    RIGHT,
    CENTER
}
