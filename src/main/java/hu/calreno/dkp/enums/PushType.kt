package hu.calreno.dkp.enums

/**
 * Mutatja, hogy egy elküldött push üzenet milyen típusú
 *
 */
enum class PushType {
    /**
     * REMINDER_LIST and REMIND_LATER have no MenuItem constant of the same name, unlike the other
     * REMINDER_ entries.
     */
    ARTICLES,
    DISCOUNTS,
    SETTINGS,
    QUICK_HELP,
    IMPRESSUM,
    DATA_HANDLING,
    RECIPES,
    MEASURE,
    GRAPH,
    MEASUREMENT_LIST,
    REMINDER_PILL,
    REMINDER_RECIPE,
    REMINDER_EXAMINATION,
    REMINDER_INSULIN,
    REMINDER_LIST,
    REMIND_LATER
}
