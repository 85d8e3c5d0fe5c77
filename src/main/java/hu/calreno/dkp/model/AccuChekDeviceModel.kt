/*
 * Nullable holder for a device's sequence number and serial number.
 */
package hu.calreno.dkp.model

class AccuChekDeviceModel {
    var sequenceNumber: Int ?= null
    var deviceSerialNumber: String ?= null
}
