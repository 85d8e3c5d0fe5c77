package hu.calreno.dkp.events

/**
 * Also fieldless; only its distinct type separates it from EventDeleteMeasurementSuccess.
 */
class EventDeleteMeasurementsSuccess
