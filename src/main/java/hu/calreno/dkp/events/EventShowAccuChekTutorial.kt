package hu.calreno.dkp.events

/**
 * Event: megjeleníti az Accu-chek méréshez készült útmutatást.
 */
class EventShowAccuChekTutorial
