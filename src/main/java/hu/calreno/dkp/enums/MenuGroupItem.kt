/*
 * Seven menu group constants; nothing in this enum ties them to MenuItem entries.
 */
package hu.calreno.dkp.enums

enum class MenuGroupItem {
    MEASUREMENTS,
    DISCOUNTS,
    INTERESTING_CONTENT,
    REMINDERS,
    CALCULATORS,
    QUICK_HELP,
    GENERAL_INFORMATION
}
