/*
 * Holds a deep link's type and its REST URL, both nullable.
 */
package hu.calreno.dkp.model

import hu.calreno.dkp.enums.DeepLinkType

class DeeplinkModel {
    var type: DeepLinkType? = null
    var restUrl: String? = null
}
