/*
 * Summary for one MeasurementAvarageType: average, percent shares, count, chart wrappers and
 * source measurements.
 */
package hu.calreno.dkp.model

import hu.calreno.dkp.enums.MeasurementAvarageType
import java.util.ArrayList

class MeasurementAvarageModel {
    /**
     * Must be set before reading, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var type : MeasurementAvarageType
    var measurementAvarage: Float? = null

    var highValuePercent: Float? = null
    var normalValuePercent: Float? = null
    var lowValuePercent: Float? = null
    var numberOfMeasurement: Int ?= null

    var graphViewModel: ArrayList<ChartViewModelWrapper>?= null
    var measurements : ArrayList<MeasurementModel>? = null
}
