/*
 * Holds one consent string as an immutable data-class value with generated equality.
 */
package hu.calreno.dkp.events

data class EventConsentArrived(val consent: String)
