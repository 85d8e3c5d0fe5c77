/*
 * Event: wraps an ArrayList of UserIdNameModel; data-class equality compares the list contents.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.model.UserIdNameModel

import java.util.ArrayList

data class EventSharedMeasurementUserNames(val sharedMeasurementUserNames: ArrayList<UserIdNameModel>)
