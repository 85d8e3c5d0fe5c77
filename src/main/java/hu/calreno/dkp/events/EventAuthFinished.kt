/*
 * Carries a showDataHandling flag and an optional error message, which defaults to null.
 */
package hu.calreno.dkp.events

class EventAuthFinished(var showDataHandling: Boolean, var errorMessage: String? = null)
