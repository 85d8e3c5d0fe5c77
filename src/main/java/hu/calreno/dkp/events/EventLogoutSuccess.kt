/*
 * Carries a single isSessionExpired flag that stays reassignable after construction.
 */
package hu.calreno.dkp.events

class EventLogoutSuccess(var isSessionExpired: Boolean)
