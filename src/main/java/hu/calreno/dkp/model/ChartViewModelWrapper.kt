/*
 * Groups chart points under one type and value; the point list is non-nullable and starts empty.
 */
package hu.calreno.dkp.model

import hu.belnenia.cvframeworklibrary.utility.CloneListExtensionHelper
import hu.belnenia.cvframeworklibrary.utility.CvCloneable
import hu.calreno.dkp.enums.ChartType

class ChartViewModelWrapper : CvCloneable, CloneListExtensionHelper {
    var type: ChartType? = null
    var value: Float? = null
    var everyChartView: ArrayList<ChartViewModel> = ArrayList()
}
