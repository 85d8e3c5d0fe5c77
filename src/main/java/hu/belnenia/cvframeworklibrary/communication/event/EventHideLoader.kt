package hu.belnenia.cvframeworklibrary.communication.event

/**
 * Carries one mutable flag, hideByForce, defaulting to false, with no behaviour.
 */
class EventHideLoader(var hideByForce: Boolean = false)
