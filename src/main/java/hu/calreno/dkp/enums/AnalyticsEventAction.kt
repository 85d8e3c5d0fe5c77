/*
 * Each action carries its serialized string in eventName, written in lowercase with underscores,
 * so renaming a constant leaves that string unchanged.
 */
package hu.calreno.dkp.enums

/**
 * Eseménytípus a szerverhez az AnalyticsEventRequest-ben
 */
enum class AnalyticsEventAction(val eventName: String) {
    CLICK("click"),
    ACTIVATE("activate"),
    DEACTIVATE("deactivate"),
    SAVE("save"),
    PAIRING("pairing"),
    /**
     * The three pairing strings differ only by suffix and must stay distinct.
     */
    PAIRING_FAILED("pairing_failed"),
    PAIRING_SUCCESS("pairing_success"),
    LOGIN("login"),
    REGISTER("register"),
    ACTIVITY("activity"),
    MODIFICATION("modification")
}
