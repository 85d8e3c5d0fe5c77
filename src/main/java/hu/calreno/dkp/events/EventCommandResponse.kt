/*
 * Holds byte-array responses; data-class equality compares these arrays by reference, not content.
 */
package hu.calreno.dkp.events

data class EventCommandResponse(val responses: List<ByteArray>)
