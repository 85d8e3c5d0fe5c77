package hu.calreno.dkp.enums

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Egy vércukormérés hogyan volt a körülménye, ábrázolhatóságához
 *
 */
enum class Occasion {
    /**
     * Sent as the ordinal, from NONE = 0 to OTHER = 12. Add new constants after OTHER so existing
     * values keep their numbers.
     */
    NONE,
    BEFORE_BREAKFAST,
    AFTER_BREAKFAST,
    BEFORE_LUNCH,
    AFTER_LUNCH,
    BEFORE_DINNER,
    AFTER_DINNER,
    BEFORE_BED,
    BEFORE_EXERCISE,
    AFTER_EXERCISE,
    STRESS,
    BEFORE_MENSTRUATION,
    OTHER;

    /**
     * Szerverre küldéskor a sorszáma kerül az értékbe
     *
     */
    @JsonValue
    fun toValue(): Int {
        return ordinal
    }
}
