package hu.calreno.dkp.enums

/**
 * Mondja meg, hogy egy felhasználónak a vércukormérését a kg/L vagy a moli/L mértékegységben adta-e meg
 *
 */
enum class MeasurementUnit {
    /**
     * There are exactly two values, so any check on the unit is a two-way choice.
     */
    UNIT_kg_L,
    UNIT_mol_L
}
