package hu.calreno.dkp.enums

/**
 * Egy TextInputLayout, vagyis az EditText milyen típusú lehet
 *
 */
enum class EnumInputTypes {
    /**
     * These are plain constants, not bit flags: DATETIME is its own value, not DATE plus TIME.
     */
    PASSWORD,
    TEXT,
    EMAIL,
    NUMBER,
    PHONE,
    DATE,
    TIME,
    DATETIME
}
