/*
 * Event: a plain class holding a reassignable DkpFirebaseMessagingService.PushDetail.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.push.DkpFirebaseMessagingService

class EventShowPushInPopup(var pushDetail: DkpFirebaseMessagingService.PushDetail)
