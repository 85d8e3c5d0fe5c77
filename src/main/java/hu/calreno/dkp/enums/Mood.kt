package hu.calreno.dkp.enums

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Egy vércukormérésnek a hangulata, ábrázolhatóságához
 *
 */
enum class Mood {
    /**
     * Sent as the ordinal, from NONE = 0 to PERFECT = 5, so reordering changes the values the
     * server receives.
     */
    NONE,
    VERY_WEAK,
    WEAK,
    NEUTRAL,
    GOOD,
    PERFECT;

    /**
     * Szerverre küldéskor a sorszáma kerül az értékbe
     *
     */
    @JsonValue
    fun toValue(): Int {
        return ordinal
    }
}
