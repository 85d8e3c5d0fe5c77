/*
 * One chart point: a nullable value, its time and its chart type.
 */
package hu.calreno.dkp.model

import hu.belnenia.cvframeworklibrary.utility.CvCloneable
import hu.calreno.dkp.enums.ChartType
import java.util.Calendar

class ChartViewModel : CvCloneable{
   var value: Float? = null
   var time: Calendar? = null
   var type: ChartType? = null
}
