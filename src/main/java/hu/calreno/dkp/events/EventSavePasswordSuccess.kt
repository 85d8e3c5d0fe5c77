/*
 * Event: a marker class with no state, so only its type matters.
 */
package hu.calreno.dkp.events

class EventSavePasswordSuccess
