/*
 * Sixteen menu entries with no grouping field; several names, such as REMINDER_PILL and
 * QUICK_HELP, also appear in PushType as separate constants.
 */
package hu.calreno.dkp.enums

enum class MenuItem {
    AVERAGE_BLOOD_SUGAR,
    MEASUREMENT_LIST,
    MEASUREMENT_GRAPH,
    DISCOUNT,
    NEWS,
    RECIPES,
    REMINDER_PILL,
    REMINDER_RECIPE,
    REMINDER_EXAMINATION,
    REMINDER_INSULIN,
    FINDRISK,
    BMI,
    QUICK_HELP,
    IMPRESSUM,
    DATA_HANDLING,
    LOGIN_REGISTRATION
}
