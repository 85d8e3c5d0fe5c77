package hu.calreno.dkp.enums

/**
 * A két build flavor-nak a jelzése a hálózati műveletek indításakor, illetve a PreferenceHelper-ben az első szinkronizációhoz
 *
 */
enum class FlavourType {
    /**
     * One constant for each build flavor, so a new flavor needs a new constant here.
     */
    HUNGARIAN,
    ROMANIAN
}
