/*
 * Pairs an EventBleConnection value with an optional measurement number that defaults to null.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.enums.EventBleConnection

class EventBluetoothCommunication(val eventBleConnection: EventBleConnection,
                                  val measurementNumber: Int? = null)
