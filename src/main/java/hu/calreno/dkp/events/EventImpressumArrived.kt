/*
 * Wraps one Document in a data class; equality defers to Document's equals.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Document

data class EventImpressumArrived(val impressum: Document)
