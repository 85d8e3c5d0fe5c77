package hu.belnenia.cvframeworklibrary.communication.event

/**
 * Carries one mutable flag, hideOnlyByForce, defaulting to false, with no behaviour.
 */
class EventShowLoader(var hideOnlyByForce: Boolean = false)
