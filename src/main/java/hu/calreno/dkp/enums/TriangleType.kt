package hu.calreno.dkp.enums

/**
 * Mondja meg, hogy egy háromszögnek melyik csúcsa legyen tükrözve
 *
 */
enum class TriangleType {
    /**
     * NONE is last, so a new vertex value added before it shifts NONE's ordinal.
     */
    TOP,
    TOP_LEFT,
    TOP_RIGHT,
    RIGHT,
    LEFT,
    BOTTOM_LEFT,
    BOTTOM,
    BOTTOM_RIGHT,
    NONE
}
