package hu.calreno.dkp.enums

/**
 * Mutatja, hogy a megadott vércukorszint mennyire biztonságos
 *
 */
enum class BloodSugarLevel {
    /**
     * Listed from lowest to highest, so ordinal and compareTo follow this order.
     */
    LOW,
    NORMAL,
    HIGH
}
