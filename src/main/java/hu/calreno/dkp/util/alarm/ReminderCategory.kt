/*
 * Names the reminder slots: four pill, two examination, four insulin and one recipe.
 */
package hu.calreno.dkp.util.alarm

enum class ReminderCategory {

    PILL_FIRST,

    PILL_SECOND,

    PILL_THIRD,

    PILL_FORTH,

    RECIPE,

    EXAMINATION_FIRST,

    EXAMINATION_SECOND,

    INSULIN_FIRST,

    INSULIN_SECOND,

    INSULIN_THIRD,

    INSULIN_FORTH
}
